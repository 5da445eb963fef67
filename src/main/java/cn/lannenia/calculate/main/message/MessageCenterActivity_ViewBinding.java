/*
 * Connects MessageCenterActivity to its layout. The constructor looks up each required view by id,
 * stores it in the activity's bound fields and attaches click listeners that call the activity's
 * handlers, and unbind undoes both. The views that received listeners are also kept in this object
 * so that unbind can detach them. Construction must come first, and unbind may run once, because a
 * second call throws.
 */
package cn.lannenia.calculate.main.message;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;

public class MessageCenterActivity_ViewBinding implements Unbinder {
    /**
     * Cleared to null by unbind, and that null value is what marks the bindings as already
     * released.
     */
    private MessageCenterActivity activity;
    /**
     * Each of these view fields holds a view that got a click listener, so unbind can remove the
     * listener even after the activity's fields are nulled.
     */
    private View viewTvSwitch;
    private View viewRlDone;
    private View viewRlAll;
    private View viewRlMaster;
    private View viewRlSystem;
    private View viewBtnBack;

    public MessageCenterActivity_ViewBinding(final MessageCenterActivity activity, View view) {
        this.activity = activity;
        // findRequiredViewAsType throws IllegalStateException, naming the field in its message, if
        // the id is missing from the layout or the view has the wrong type.
        activity.viewpager = Utils.findRequiredViewAsType(view, R.id.viewpager, "field 'viewpager'", ViewPager.class);
        // tv_switch is both a field and a click target, so it is found once, cast for the field,
        // and reused for the listener.
        View view3 = Utils.findRequiredView(view, R.id.tv_switch, "field 'tvSwitch' and method 'onTvSwitchClicked'");
        activity.tvSwitch = Utils.castView(view3, R.id.tv_switch, "field 'tvSwitch'", TextView.class);
        viewTvSwitch = view3;
        // The debouncing listener filters a rapid repeat click, so one quick double tap does not
        // flip the switch twice.
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onTvSwitchClicked();
            }
        });
        activity.tvAll = Utils.findRequiredViewAsType(view, R.id.tv_all, "field 'tvAll'", TextView.class);
        activity.ivAll = Utils.findRequiredViewAsType(view, R.id.iv_all, "field 'ivAll'", ImageView.class);
        activity.tvMaster = Utils.findRequiredViewAsType(view, R.id.tv_master, "field 'tvMaster'", TextView.class);
        activity.ivMaster = Utils.findRequiredViewAsType(view, R.id.iv_master, "field 'ivMaster'", ImageView.class);
        activity.tvDone = Utils.findRequiredViewAsType(view, R.id.tv_done, "field 'tvDone'", TextView.class);
        activity.ivDone = Utils.findRequiredViewAsType(view, R.id.iv_done, "field 'ivDone'", ImageView.class);
        activity.tvSystem = Utils.findRequiredViewAsType(view, R.id.tv_system, "field 'tvSystem'", TextView.class);
        activity.ivSystem = Utils.findRequiredViewAsType(view, R.id.iv_system, "field 'ivSystem'", ImageView.class);
        // rl_done, rl_all, rl_master and rl_system all route to selectPage, which tells them apart
        // by the clicked view's id.
        View view4 = Utils.findRequiredView(view, R.id.rl_done, "field 'rlDone' and method 'selectPage'");
        activity.rlDone = Utils.castView(view4, R.id.rl_done, "field 'rlDone'", RelativeLayout.class);
        viewRlDone = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.selectPage(view);
            }
        });
        // These headers have no activity field, so only the listener and the retained reference
        // are set.
        View view5 = Utils.findRequiredView(view, R.id.rl_all, "method 'selectPage'");
        viewRlAll = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.selectPage(view);
            }
        });
        View view6 = Utils.findRequiredView(view, R.id.rl_master, "method 'selectPage'");
        viewRlMaster = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.selectPage(view);
            }
        });
        View view7 = Utils.findRequiredView(view, R.id.rl_system, "method 'selectPage'");
        viewRlSystem = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.selectPage(view);
            }
        });
        View view8 = Utils.findRequiredView(view, R.id.btn_back, "method 'onBtnBackClicked'");
        viewBtnBack = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onBtnBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The activity is read into a local before this.activity is cleared, so its fields can
        // still be nulled afterwards.
        MessageCenterActivity messageCenterActivity = this.activity;
        if (messageCenterActivity != null) {
            this.activity = null;
            messageCenterActivity.viewpager = null;
            messageCenterActivity.tvSwitch = null;
            messageCenterActivity.tvAll = null;
            messageCenterActivity.ivAll = null;
            messageCenterActivity.tvMaster = null;
            messageCenterActivity.ivMaster = null;
            messageCenterActivity.tvDone = null;
            messageCenterActivity.ivDone = null;
            messageCenterActivity.tvSystem = null;
            messageCenterActivity.ivSystem = null;
            messageCenterActivity.rlDone = null;
            // The listeners are removed so that the views stop holding the activity through their
            // handlers.
            this.viewTvSwitch.setOnClickListener(null);
            this.viewTvSwitch = null;
            this.viewRlDone.setOnClickListener(null);
            this.viewRlDone = null;
            this.viewRlAll.setOnClickListener(null);
            this.viewRlAll = null;
            this.viewRlMaster.setOnClickListener(null);
            this.viewRlMaster = null;
            this.viewRlSystem.setOnClickListener(null);
            this.viewRlSystem = null;
            this.viewBtnBack.setOnClickListener(null);
            this.viewBtnBack = null;
            return;
        }
        // Reached only when activity is already null, which means unbind has run before.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
