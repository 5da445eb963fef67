// Stand-in for com.jude.swipbackhelper.SwipeBackHelper (SwipeBackHelper library, not served by a
// registry): keeps one page per activity, from onCreate to onDestroy, with its swipe-back switch.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackPage> pages = new HashMap<>();

    public static void onCreate(Activity activity) {
        synchronized (pages) {
            if (!pages.containsKey(activity)) {
                pages.put(activity, new SwipeBackPage());
            }
        }
    }

    public static void onPostCreate(Activity activity) {
        // the page is ready from onCreate; nothing to attach in this stand-in
    }

    public static void onDestroy(Activity activity) {
        synchronized (pages) {
            pages.remove(activity);
        }
    }

    /**
     * The activity's page; created if onCreate was not called for it.
     */
    public static SwipeBackPage getCurrentPage(Activity activity) {
        synchronized (pages) {
            SwipeBackPage page = pages.get(activity);
            // The page is created here, unlike SwipeBackHelper, whose getCurrentPage throws a
            // RuntimeException when onCreate was not called first.
            if (page == null) {
                page = new SwipeBackPage();
                pages.put(activity, page);
            }
            return page;
        }
    }

    public static class SwipeBackPage {

        private boolean enable = true;

        public SwipeBackPage setSwipeBackEnable(boolean enable) {
            this.enable = enable;
            return this;
        }
    }
}
