/*
 * Launches the app from the launcher intent inside Robolectric, against a freshly started
 * ApiServer, and lands on the screen it rests on. open() builds LoadingActivity and grants its
 * permission request. launch() then lets requests settle and builds, one after another, each
 * activity the previous one started, until none is pending. The final screen's visible texts are
 * printed, and it is drawn into a PNG. NATIVE graphics and the fixed qualifiers give real drawing
 * at 360×640 dp, xhdpi. LoadingActivityTest reuses launch, open and visibleTexts.
 */
package cn.lannenia.calculate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.calculate.main.activity.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the app launched as Android launches it, with Robolectric as the host and the stand-in
 * server as the backend. Left out of the default test run by its name; the README's start command
 * runs it. It prints the screen the start lands on and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Before
    public void setUp() {
        AppState.fresh();
    }

    @Test
    public void start() throws Exception {
        // The server must be up, with HttpClient2 pointed at it, before the first screen makes
        // requests.
        TestServer.start();
        Activity screen = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // A relative path, so it lands under the directory the test run starts in.
        File png = new File("target/start.png");
        save(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Launches LoadingActivity with the intent and follows the activities started from there;
     * returns the last one, where the start rests.
     */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = open(intent);
        settle();
        Intent next;
        // getNextStartedActivity pops the queue, so each start is built once. Every started intent
        // needs an explicit component for the class lookup below.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
        }
        return activity;
    }

    /** Starts LoadingActivity with the intent and grants what it asks for, as the user would. */
    public static Activity open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // setClass replaces any component while keeping the action, categories and extras, so any
        // intent starts LoadingActivity.
        intent.setClass(app, LoadingActivity.class);
        Activity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // Null when the screen asked for nothing, and then the request handling is skipped.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // Popping this entry keeps launch() from building the dialog as the next screen.
            shadowOf(app).getNextStartedActivity(); // the system's permission dialog, answered here
            // Granted in the app too, so later permission checks agree with the results passed
            // below.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // With four permissions asked, this is an array of four PERMISSION_GRANTED.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        return activity;
    }

    /** Lets the requests the screens made come back and their answers reach the screen. */
    private static void settle() throws Exception {
        // A fixed 1.5 s of looper pumping. The condition turns true only after the deadline, well
        // inside waitFor's 10 s limit, so this never fails.
        long end = System.currentTimeMillis() + 1500;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The texts a user sees on the screen: shown text views, and the hints of empty fields. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown() is false when the view or any ancestor is hidden, so a hidden subtree adds
        // nothing.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty EditText whose hint is "Phone" yields "[Phone]". An empty field with no
            // hint, or an empty plain TextView, yields nothing.
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Depth-first in child order, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static void save(Activity screen, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // With these qualifiers, density 2 gives 720 × 1280 pixels.
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out explicitly at screen size, so the view tree has a size to draw
        // into.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/ if it is missing. PNG is lossless, so the quality value of 100 has no
        // effect.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
