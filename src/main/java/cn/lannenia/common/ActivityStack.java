/*
 * Keeps one process-wide stack of activities: push records an activity, and finishActivity removes
 * it from the stack and finishes it.
 */
package cn.lannenia.common;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;

    private Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        this.activities.add(activity);
    }

    public void finishActivity(Activity activity) {
        // With an empty stack nothing is finished, not even an activity that was never pushed;
        // otherwise an unknown activity is simply not removed, and finish still runs.
        if (this.activities != null && this.activities.size() > 0 && activity != null) {
            this.activities.remove(activity);
            activity.finish();
        }
    }
}
