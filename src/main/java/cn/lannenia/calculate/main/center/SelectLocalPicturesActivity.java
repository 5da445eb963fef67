/*
 * Lets the user pick one image from the device's media store, or take a new photo, and returns its
 * file path and rotation to the calling activity. After a storage permission check, loadFolders
 * queries image buckets with their counts on a worker thread, puts an all-images entry first, and
 * posts handler messages that start loadPictures and fill the folder panel. loadPictures reads the
 * chosen folder's images newest first, caches each list by folder position, and hands it to the
 * main thread as message 15, which binds it to the grid adapter. In the all-images view the first
 * grid cell is a camera tile; tapping it asks for camera permission and launches capture into a
 * temporary file. The confirm button or a camera result sets RESULT_OK with parallel "pictures"
 * and "orientation" lists of one entry each, while back closes the folder panel first and
 * otherwise cancels.
 */
package cn.lannenia.calculate.main.center;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.main.center.picture.PictureLoader;
import cn.lannenia.calculate.main.center.picture.TuKuImageView;
import cn.lannenia.calculate.storage.StoragePaths;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.common.image.ETNetImageView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import rx.functions.Action1;

/**
 * 本地图片选择页面
 */
public class SelectLocalPicturesActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Column order matters: loadPictures reads by index, taking the path from 0, the id from 4 and
     * the orientation from 5; the name, latitude and longitude columns are fetched but not read
     * here.
     */
    private static final String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION};

    private GridView pictureGrid = null;
    private LoadingView loadingView = null;
    private ETIconButtonTextView backButton, arrowButton;
    private TextView confirmText, folderNameText;
    private LinearLayout setPermissionLayout, noPermissionLayout;
    /**
     * Current grid data, replaced as a whole by each message 15; in the all-images folder index 0
     * is a camera placeholder, so grid positions and list indexes line up.
     */
    private ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
    /**
     * Folder panel entries; index 0 is the all-images entry that loadFolders adds first, followed
     * by one entry per media bucket.
     */
    private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
    /**
     * Keyed by folder position in the panel, not by name; the all-images key stores its list
     * without the camera placeholder, which is added fresh on each load. Cleared in onDestroy.
     */
    private HashMap<Integer, ArrayList<PictureInfo>> pictureCache = new HashMap<Integer, ArrayList<PictureInfo>>();
    LayoutInflater inflater;
    private PictureAdapter pictureAdapter = null;
    private FolderAdapter folderAdapter = null;
    private int selectedFolderIndex = -1;
    /**
     * Parallel lists returned to the caller; every write clears both and adds one entry, so they
     * hold zero or one item and index 0 of each refers to the same picture.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private ArrayList<Integer> selectedOrientations = new ArrayList<Integer>();
    private int columnWidth = 0;
    /**
     * False only while the grid is flinging; its inverse is passed to the image loader for each
     * bound cell.
     */
    private boolean isIdle = true;
    private String selectedFolderName = "";
    /**
     * Position in folders of the folder being shown; 0 means all images, which is also the only
     * case where grid cell 0 is the camera tile.
     */
    private int selectedFolderPosition = 0;
    private FrameLayout folderPanel;
    private ListView folderListView;
    private Cursor cursor;
    private LinearLayout categoryLayout;
    /**
     * Placeholder until onCreate computes two thirds of the usable screen height.
     */
    private int folderPanelHeight = 480;
    /**
     * Remembers a failed storage check so onResume can load folders once the permission appears,
     * for example after returning from the settings screen.
     */
    private boolean hasPermission = true;
    ContentResolver resolver;
    /**
     * Absolute path the camera is asked to write to; set before each capture and read back in
     * onActivityResult.
     */
    private String capturePath = "";
    private PictureLoader imageLoader;
    private final int REQUEST_CODE_CAMERA = 100;//启动相机的requestCode

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlocalpictures);
        resolver = getContentResolver();
        inflater = LayoutInflater.from(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Three columns share the screen width minus 24 dp of padding; on a 1080 px wide screen
        // where dp2px gives 72 px for 24 dp, each column is (1080 - 72) / 3 = 336 px, which is
        // handed to every cell's image view.
        columnWidth = (dm.widthPixels - CommonUtil.dp2px(getApplicationContext(), 24.0F)) / 3;
        // Panel height is two thirds of the screen height minus 20 dp; at 1920 px and density 3
        // that is (1920 - 60) * 2 / 3 = 1240 px.
        folderPanelHeight = (int) ((dm.heightPixels - 20 * dm.density) * 2 / 3);

        imageLoader = PictureLoader.getInstance(getApplicationContext());
        // initViews needs the loader, inflater and sizes set above, because it may start loading
        // folders right away.
        initViews();
    }

    private void initViews() {

        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        categoryLayout = (LinearLayout) findViewById(R.id.layout_head_category);
        categoryLayout.setOnClickListener(this);
        arrowButton = (ETIconButtonTextView) findViewById(R.id.iv_arrow);
        confirmText = (TextView) findViewById(R.id.tv_sure);

        folderListView = (ListView) findViewById(R.id.listView1);
        folderListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // The name and position drive loadPictures: the position picks the cache entry and
                // the all-images branch, and the name is the bucket filter for every other folder.
                selectedFolderName = folders.get(pos).name;
                selectedFolderPosition = pos;
                if (folderAdapter != null) {
                    folderAdapter.notifyDataSetChanged();
                }

                // Entry 0 is the all-images folder; its header shows a fixed label instead of the
                // entry name.
                if (selectedFolderPosition == 0) {
                    folderNameText.setText("全部");
                } else {
                    folderNameText.setText(selectedFolderName);
                }

                // 重新载入图片
                loadPictures();

                folderPanel.setVisibility(View.GONE);
                // The grid was disabled while the panel covered it, so taps on pictures register
                // again only from here.
                pictureGrid.setEnabled(true);
                arrowButton.setRotation(0);
            }
        });

        folderPanel = (FrameLayout) findViewById(R.id.layout_listview);
        folderNameText = (TextView) findViewById(R.id.textView2);
        backButton.setOnClickListener(this);

        pictureGrid = (GridView) findViewById(R.id.gridView1);
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        folderPanel.setVisibility(View.GONE);
        folderPanel.setFocusable(false);
        folderPanel.setClickable(false);
        folderPanel.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        noPermissionLayout = (LinearLayout) findViewById(R.id.ll_no_permission);
        setPermissionLayout = (LinearLayout) findViewById(R.id.ll_set_permission);
        setPermissionLayout.setOnClickListener(this);

        // Grid listeners are set before the permission check so they exist whether or not any data
        // gets loaded.
        setupGrid();

        // Without storage permission nothing is queried; the notice stays up until onResume finds
        // the permission granted.
        if (!hasStoragePermission()) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            hasPermission = false;
            return;
        }

        hasPermission = true;
        noPermissionLayout.setVisibility(View.GONE);
        loadFolders();
    }

    private void setupGrid() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, folderPanelHeight);
        folderListView.setLayoutParams(layoutParams);
        pictureGrid.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle and touch scrolling both count as idle, and only a fling clears the flag;
                // reaching idle re-binds the visible cells so they load again with the flag set.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isIdle = true;
                    if (pictureAdapter != null) {
                        pictureAdapter.notifyDataSetChanged();
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    isIdle = false;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isIdle = true;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        pictureGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                PictureInfo info = pictures.get(position);
                // In the all-images view cell 0 is the camera placeholder, so tapping it starts a
                // capture instead of selecting anything.
                if (selectedFolderPosition == 0 && position == 0) {
                    //启动相机
                    requestCameraPermission();
                    return;
                }

                //只能选择一张图片
                if (lastSelected != null) {
                    lastSelected.selected = false;
                }

                // Unmarking the previous pick before the toggle keeps at most one picture marked;
                // tapping the already marked picture A first unmarks it and then toggles it back
                // on, so A stays marked.
                info.selected = !info.selected;
                lastSelected = info;
                pictureAdapter.notifyDataSetChanged();

                // The result lists always mirror the latest tap, even when the tap leaves the
                // marked picture unchanged.
                selectedPaths.clear();
                selectedPaths.add(info.path);
                selectedOrientations.clear();
                selectedOrientations.add(info.orientation);
            }
        });
    }

    private void loadFolders() {
        // Cleared on the calling thread, then refilled on the worker thread before messages 6 and
        // 2 are posted.
        folders.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Message 14 shows the loading view on the main thread.
                handler.sendEmptyMessage(14);
                ContentResolver resolver = getContentResolver();
                FolderInfo folderInfo = null;

                try {
                    // 全部图片
                    folderInfo = new FolderInfo();
                    // The all-images entry is added before the query, so it is present even when
                    // the query fails; its count stays 0 and its cover is set later by
                    // loadPictures.
                    folderInfo.name = "全部图片";
                    folders.add(folderInfo);
                    // The selection text closes the parenthesis the media provider puts around the
                    // WHERE clause and appends a GROUP BY, so each row is one bucket name with its
                    // image count in column 1.
                    cursor = resolver
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{
                                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                            "COUNT("
                                                    + MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                                                    + ")"}, "0==0) GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, null);

                    // A null cursor returns from the try block, so the finally block runs but the
                    // messages below are not posted, and neither pictures nor the folder panel
                    // load.
                    if (cursor == null) {
                        return;
                    }

                    while (cursor.moveToNext()) {
                        folderInfo = new FolderInfo();
                        folderInfo.name = cursor.getString(0);
                        folderInfo.count = cursor.getInt(1);
                        // Runs one extra query per bucket to take its newest image as the cover.
                        fillFolderCover(folderInfo);
                        folders.add(folderInfo);
                    }
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        // The cursor is a shared field, so it is set back to null once closed.
                        cursor.close();
                        cursor = null;
                    }
                }
                // Also after a failed folder or cover query, with the folders read before it.
                // 加载图片
                handler.sendEmptyMessage(6);
                // 填充文件夹面板
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * The picture currently marked, kept so the next tap can unmark it.
     */
    private PictureInfo lastSelected;

    private void requestCameraPermission() {
        // RxPermissions delivers one boolean for the camera permission; only a grant opens the
        // camera, otherwise a toast asks the user to allow taking photos.
        new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    launchCamera();
                } else {
                    CommonUtil.showToast(getApplicationContext(), "请开启拍照权限");
                }
            }
        });
    }

    private void launchCamera() {
        try {
            File dir = new File(StoragePaths.tempDir);
            if (!dir.exists()){
                dir.mkdirs();
            }
            // The file name is the current time in milliseconds plus .jpg, so each capture gets a
            // new file; tempDir is joined without a separator, so it must end with one.
            capturePath = StoragePaths.tempDir + new Date().getTime()+".jpg";

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority is the package name plus ".fileProvider" and must match a FileProvider
            // declared for this app; getUriForFile throws for a path outside that provider's
            // configured roots, and the catch below turns this into message 5.
            Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), context.getPackageName() + ".fileProvider", new File(capturePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The outcome arrives in onActivityResult under REQUEST_CODE_CAMERA.
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            // Message 5 shows the capture-not-found toast on the main thread.
            handler.sendEmptyMessage(5);
        }

    }

    private void loadPictures() {

        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(14);
                ArrayList<PictureInfo> data;
                // Position 0 lists every image newest first, with a camera placeholder at index 0.
                if (selectedFolderPosition == 0) {// 全部图片
                    data = new ArrayList<PictureInfo>();
                    // The placeholder keeps the default empty path and is never loaded as an
                    // image; getView draws that cell as the camera tile.
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.selected = false;
                    data.add(pictureInfo);

                    ArrayList<PictureInfo> cachedData = pictureCache
                            .get(selectedFolderPosition);

                    // The cached list is copied in after the placeholder, so the cache itself
                    // never holds the placeholder.
                    if (cachedData != null) {
                        data.addAll(cachedData);
                    } else {
                        // folders.get(0) needs the all-images entry, which loadFolders adds before
                        // it posts message 6.
                        FolderInfo folderInfo = folders.get(0);
                        Cursor cursor = resolver
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        IMAGE_PROJECTION, null, null,
                                        MediaStore.Images.Media.DATE_ADDED
                                                + " DESC");

                        ArrayList<PictureInfo> allPictures = new ArrayList<PictureInfo>();

                        if (cursor != null && cursor.moveToFirst()) {
                            int row = 0;
                            do {
                                PictureInfo info = new PictureInfo();
                                info.path = cursor.getString(0);
                                info.id = cursor.getLong(4);
                                info.orientation = cursor.getInt(5);

                                // Rows with a null path are skipped; rows whose file no longer
                                // exists are left out of the list but still advance row.
                                if (info.path != null) {
                                    File file = new File(info.path);
                                    if (file.exists()) {
                                        allPictures.add(info);
                                    }
                                    // Only the first row can set the all-images cover, and only
                                    // when its path is non-null and no cover is set yet; that file
                                    // may be one just found missing.
                                    if (row == 0 && TextUtils.isEmpty(folderInfo.coverPath)) {
                                        folderInfo.coverPath = info.path;
                                    }
                                }
                                row++;
                            } while (cursor.moveToNext());
                        }

                        data.addAll(allPictures);

                        if (cursor != null) {
                            cursor.close();
                        }

                        // Stored under key 0 without the placeholder.
                        pictureCache.put(selectedFolderPosition, allPictures);
                    }

                } else {
                    // Other folders hand out the cached list itself, so the grid and the cache
                    // share one list.
                    data = pictureCache
                            .get(selectedFolderPosition);

                    if (data == null) {
                        // Bucket names are matched with LIKE, where _ and % in the name act as
                        // wildcards; rows are added without checking whether their files exist.
                        Cursor cursor = resolver
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        IMAGE_PROJECTION,
                                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                                                + " LIKE ?",
                                        new String[]{selectedFolderName},
                                        MediaStore.Images.Media.DATE_ADDED
                                                + " DESC");

                        data = new ArrayList<PictureInfo>();

                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                PictureInfo info = new PictureInfo();
                                info.path = cursor.getString(0);
                                info.id = cursor.getLong(4);
                                info.orientation = cursor.getInt(5);
                                data.add(info);
                            } while (cursor.moveToNext());
                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                        pictureCache.put(selectedFolderPosition, data);
                    }

                }

                // Message 15 carries the list to the main thread, which hides the loading view and
                // binds it to the grid.
                Message msg = handler.obtainMessage();
                msg.obj = data;
                msg.what = 15;
                handler.sendMessage(msg);
            }
        }.start();

    }


    /**
     * 根据相机方向获取该图片的旋转角度
     */
    public int getExifRotation(String path) {
        ExifInterface exif;
        try {
            // An unreadable file leaves exif null and falls through to return 0.
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (ori != -1) {
                // Only the three plain rotations map to clockwise degrees, so
                // ORIENTATION_ROTATE_90 gives 90; a missing tag, ORIENTATION_NORMAL and the
                // mirrored values fall out and return 0.
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }

        return 0;
    }

    private void fillFolderCover(FolderInfo folderInfo) {
        // The bucket's newest image by DATE_ADDED becomes the cover; the name is matched exactly
        // here, unlike the LIKE filter in loadPictures.
        Cursor coverCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.ORIENTATION},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                new String[]{folderInfo.name},
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (coverCursor != null) {
            coverCursor.moveToFirst();
            // Indexes follow this query's own projection: 0 path, 1 id, 2 orientation.
            folderInfo.coverPath = coverCursor.getString(0);
            folderInfo.id = coverCursor.getLong(1);
            folderInfo.orientation = coverCursor.getInt(2);
            coverCursor.close();
        }
    }

    /**
     * One folder panel row: the bucket name, the image count from the grouped query, and the
     * newest image's path, id and orientation.
     */
    class FolderInfo {
        String name = "";
        int count;
        String coverPath;
        long id;
        int orientation;
    }

    /**
     * One grid cell; the camera placeholder keeps the default empty path.
     */
    class PictureInfo {
        String path = "";
        long id;
        int orientation = 0;
        boolean selected = false;
    }

    class PictureViewHolder {
        TuKuImageView imageView;
        LinearLayout selectView;
        LinearLayout rootView;
    }

    class FolderViewHolder {
        TextView nameView;
        TextView countView;
        ETNetImageView coverView;
    }

    // 图片集
    private class PictureAdapter extends BaseAdapter {

        /**
         * Kept in a field and reassigned on every getView call.
         */
        private PictureViewHolder holder = null;
        private ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();

        /**
         * Keeps a reference to the given list rather than a copy.
         */
        public void setPictures(ArrayList<PictureInfo> datas) {
            this.pictures = datas;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; click handling reads the activity's pictures list by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // New cells get a holder and the column width; recycled cells get theirs back from the
            // view tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.select_pictures_from_device_activity_item,
                        parent, false);
                holder = new PictureViewHolder();
                holder.imageView = (TuKuImageView) view.findViewById(R.id.imageView1);
                holder.imageView.setCustomBitmapWidth(columnWidth);
                holder.selectView = (LinearLayout) view.findViewById(R.id.linearLayout_select);
                holder.rootView = (LinearLayout) view.findViewById(R.id.linearLayout_root);
                view.setTag(holder);
            } else {
                holder = (PictureViewHolder) convertView.getTag();
                view = convertView;
            }
            // Both branches set the scale type, background and selection marker, because a
            // recycled cell may last have shown the other kind.
            if (selectedFolderPosition == 0 && position == 0) {
                holder.imageView.setScaleType(ScaleType.CENTER_INSIDE);
                holder.rootView.setBackgroundColor(getResources().getColor(R.color.blue));
                holder.imageView.setImageResource(R.drawable.btn_ic_camera);
                holder.selectView.setVisibility(View.GONE);

            } else {
                PictureInfo info = pictures.get(position);
                holder.imageView.setScaleType(ScaleType.CENTER_CROP);
                holder.rootView.setBackgroundColor(Color.TRANSPARENT);
                imageLoader.loadImage( holder.imageView, info.path,
                        R.drawable.blank, info.id, !isIdle);
                holder.selectView.setVisibility(info.selected ? View.VISIBLE
                        : View.GONE);
            }

            return view;
        }
    }

    // 文件夹目录，主要是显示文件夹及文件夹内第一张图片的缩略图
    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's folders list directly, so changes show after a notify.
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            FolderViewHolder holder;

            if (convertView == null) {
                v = inflater.inflate(
                        R.layout.folder_select_item, null);
                holder = new FolderViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.tv_name);
                holder.countView = (TextView) v.findViewById(R.id.tv_count);
                holder.coverView = (ETNetImageView) v
                        .findViewById(R.id.imageView1);
                v.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
                v = convertView;
            }
            FolderInfo folder = folders.get(position);
            holder.nameView.setText(folder.name);

            // The count is hidden with INVISIBLE on the all-images row, keeping its space so the
            // names stay aligned.
            if (position == 0) {// 第一栏
                holder.countView.setVisibility(View.INVISIBLE);
            } else {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText("(" + folder.count + "张)");
            }
            // The all-images cover is filled in by loadPictures on its worker thread, so it shows
            // only after a later refresh of this list.
            holder.coverView.setImagePath(folder.coverPath);

            return v;
        }
    }

    @Override
    public void onClick(View v) {
        // With the panel open the back button only closes it; otherwise the cancel result falls
        // through to finish at the end.
        if (v == backButton) {
            if (folderPanel.getVisibility() == View.VISIBLE) {
                folderPanel.setVisibility(View.GONE);
                pictureGrid.setEnabled(true);
                return;
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        } else if (v == categoryLayout || v == folderPanel) {
            if (folderPanel.getVisibility() == View.VISIBLE) {
                pictureGrid.setEnabled(true);
                folderPanel.setVisibility(View.GONE);
                arrowButton.setRotation(0);
            } else {
                folderPanel.setVisibility(View.VISIBLE);
                pictureGrid.setEnabled(false);
                arrowButton.setRotation(180);
            }
            return;
        } else if (v == setPermissionLayout) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 and later open the app's details page in settings; older versions use the
            // legacy installed-app component and its package extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
            return;
        } else if (v == confirmText) {
            // A picture must have been tapped first; both lists are checked, though they are
            // always filled together.
            if (selectedPaths.size() <= 0 || selectedOrientations.size() <= 0) {
                CommonUtil.showToast(context, "请选择一张图");
                return;
            }

            Intent intent = new Intent();
            intent.putStringArrayListExtra("pictures", selectedPaths);
            intent.putIntegerArrayListExtra("orientation", selectedOrientations);
            // Paths go under "pictures" and orientations under "orientation", one entry each.
            setResult(Activity.RESULT_OK, intent);
        } else {
            return;
        }
        // Reached only from the back branch with the panel closed and from the confirm branch with
        // a selection.
        finish();
    }

    /**
     * Created during activity construction on the main thread, so messages posted from the loader
     * threads run here on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The first message 2 sets the adapter and returns; later ones fall through to
                // case 3 and refresh it.
                case 2:
                    if (folderAdapter == null) {
                        folderAdapter = new FolderAdapter();
                        folderListView.setAdapter(folderAdapter);
                        return;
                    }// 没有break，让下面也执行
                case 3:
                    if (folderAdapter == null) {
                        return;
                    }
                    folderAdapter.notifyDataSetChanged();
                    break;

                case 5:
                    CommonUtil.showToast(SelectLocalPicturesActivity.this,
                            getResources().getString(R.string.not_found_capture));
                    break;
                case 6: // 加载图片
                    loadPictures();
                    break;
                case 14:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 15:
                    loadingView.setVisibility(View.GONE);
                    // Replaces the activity's list so grid clicks and the adapter index the same
                    // data.
                    pictures = (ArrayList<PictureInfo>) msg.obj;

                    if (pictureAdapter == null) {
                        pictureAdapter = new PictureAdapter();
                        pictureAdapter.setPictures(pictures);
                        pictureGrid.setAdapter(pictureAdapter);
                    } else {
                        pictureAdapter.setPictures(pictures);
                        pictureAdapter.notifyDataSetChanged();
                    }
                    break;
                case 22:
                    setResult(Activity.RESULT_CANCELED);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Stops pending loads and empties both caches before the activity goes away.
        imageLoader.cancelTasks();
        imageLoader.clearCache();
        if (pictureCache != null) {
            pictureCache.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button: close the panel if open, otherwise cancel and finish; returning
        // true consumes the key either way.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (folderPanel.getVisibility() == View.VISIBLE) {
                folderPanel.setVisibility(View.GONE);
                pictureGrid.setEnabled(true);
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when an earlier check failed, so an ordinary resume does not reload folders.
        if (!hasPermission && hasStoragePermission()) {
            hasPermission = true;
            noPermissionLayout.setVisibility(View.GONE);
            loadFolders();

        }
    }

    /**
     * A check that throws counts as granted, so the page then proceeds to query the media store.
     */
    public boolean hasStoragePermission() {
        int result = 0;
        try {
            result = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is returned, with the orientation read from the new
        // file's EXIF tag rather than from the media store.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                Intent intent = new Intent();
                selectedPaths.clear();
                selectedPaths.add(capturePath);
                selectedOrientations.clear();
                selectedOrientations.add(getExifRotation(capturePath));
                intent.putStringArrayListExtra("pictures", selectedPaths);
                intent.putIntegerArrayListExtra("orientation", selectedOrientations);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

    }
}
