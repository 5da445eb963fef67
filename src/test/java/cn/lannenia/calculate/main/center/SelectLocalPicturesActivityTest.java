/*
 * Checks SelectLocalPicturesActivity's picture grid and folder list against pictures written
 * through MediaStoreStandIn, which is installed fresh in setUp and shut down after each test.
 * Tests grant or deny the storage permission before building the activity, because the activity
 * decides at startup whether to load pictures or show its no-permission view. The grid fills
 * asynchronously, so tests wait for the adapter's count before asserting. A pick ends in the
 * activity's result intent, which the test reads back.
 */
package cn.lannenia.calculate.main.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectLocalPicturesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreStandIn media;
    private String dir;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        media = MediaStoreStandIn.install();
        // Pictures go under Robolectric's external storage directory, so the paths the rows name
        // are real files that can be decoded.
        dir = Environment.getExternalStorageDirectory().getPath();
    }

    @After
    public void tearDown() {
        media.shutdown();
    }

    /**
     * Builds a row view straight from the adapter instead of relying on list layout under
     * Robolectric. Passing null as convertView forces a fresh view.
     */
    private String rowText(ListView list, int position, int id) {
        Adapter adapter = list.getAdapter();
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPictureOfAFolderIsPickedAndReturnedWithItsOrientation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // date_added 100, 300 and 200. The two Camera pictures are 40 by 30; the WeiXin one is 30
        // by 40 with orientation 90.
        media.addPicture(dir + "/DCIM/Camera/a.jpg", "Camera", 0, 100, 40, 30);
        media.addPicture(dir + "/DCIM/Camera/b.jpg", "Camera", 0, 300, 40, 30);
        String weixin = media.addPicture(dir + "/WeiXin/c.jpg", "WeiXin", 90, 200, 30, 40);

        SelectLocalPicturesActivity activity = Robolectric.buildActivity(SelectLocalPicturesActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        // Three pictures give a grid count of 4, one cell more than the pictures. The test expects
        // position 1 to decode 40 pixels wide, which rules out the 30-wide WeiXin picture.
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        ListView folders = (ListView) activity.findViewById(R.id.listView1);
        // The folder list has the all-pictures row first, then one row per bucket: Camera with a
        // count of 2, then WeiXin.
        assertEquals(3, folders.getAdapter().getCount());
        assertEquals("全部图片", rowText(folders, 0, R.id.tv_name));
        assertEquals("Camera", rowText(folders, 1, R.id.tv_name));
        assertEquals("(2张)", rowText(folders, 1, R.id.tv_count));
        assertEquals("WeiXin", rowText(folders, 2, R.id.tv_name));
        ImageView newest = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageView1);
        TestServer.waitFor(() -> newest.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) newest.getDrawable()).getBitmap().getWidth());

        // Opening the folder list and clicking row 2 filters the grid to WeiXin's single picture.
        // The filtered grid counts 1, with no extra cell, and the header shows the folder name.
        activity.findViewById(R.id.layout_head_category).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_listview).getVisibility());
        folders.performItemClick(null, 2, 2);
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("WeiXin", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        // Selects position 0, the only picture, then confirms.
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.tv_sure).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the selected paths and their orientations as parallel lists: here the
        // WeiXin path and 90.
        assertEquals(Arrays.asList(weixin), result.getStringArrayListExtra("pictures"));
        assertEquals(new ArrayList<>(Arrays.asList(90)), result.getIntegerArrayListExtra("orientation"));
    }

    @Test
    public void aPictureOutsideAnyFolderStillLetsThePicturesShow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media.addPicture(dir + "/DCIM/Camera/a.jpg", "Camera", 0, 100, 40, 30);
        // A row with a null bucket_display_name must not stop loading. The grid still shows both
        // pictures plus the extra cell, a count of 3, and the loading view is gone.
        media.addPicture(dir + "/b.jpg", null, 0, 200, 40, 30);

        SelectLocalPicturesActivity activity = Robolectric.buildActivity(SelectLocalPicturesActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView1).getVisibility());
    }

    @Test
    public void withoutTheStoragePermissionItOffersTheSettingsPage() {
        // Denied before the build, so the activity shows the no-permission layout when it starts.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectLocalPicturesActivity activity = Robolectric.buildActivity(SelectLocalPicturesActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_permission).getVisibility());

        activity.findViewById(R.id.ll_set_permission).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this app's own details page, addressed by a package: uri.
        assertEquals("package:cn.lannenia.calculate", settings.getDataString());
    }
}
