/*
 * Binds the title, tab indicator and pager fields of MasterTopListActivity, and routes back-button
 * clicks to clickBack. unbind nulls the fields and detaches the click listener. A missing required
 * view throws with the field or method name.
 */
package cn.lannenia.calculate.main.homepage.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.view.viewpagerindicator.TabPageIndicator;

public class MasterTopListActivity_ViewBinding implements Unbinder {
    private MasterTopListActivity target;

    /**
     * Kept so that unbind can detach the click listener.
     */
    private View backButton;

    public MasterTopListActivity_ViewBinding(final MasterTopListActivity target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTabPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'mTabPageIndicator'", TabPageIndicator.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'clickBack'");
        backButton = view;
        // DebouncingOnClickListener drops repeated clicks that arrive before the current click has
        // been handled, so finish is not triggered twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack(v);
            }
        });
    }

    @Override
    public void unbind() {
        MasterTopListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTabPageIndicator = null;
        target.mViewPager = null;

        // The listener refers to the activity, so it is removed before the reference to the button
        // is dropped.
        backButton.setOnClickListener(null);
        backButton = null;
    }
}
