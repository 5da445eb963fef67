/*
 * Connects OrderListActivity's three @BindView fields and its back-button handler to views inside
 * a given root view, and undoes this in unbind. Each lookup fails at once if the id is missing or
 * has the wrong type. unbind may run only once: it clears the target first, so a second call
 * throws.
 */
package cn.lannenia.calculate.main.order.list;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.view.viewpagerindicator.TabPageIndicator;

public class OrderListActivity_ViewBinding implements Unbinder {
    private OrderListActivity target;

    /**
     * Holds the back button so unbind can detach its listener; the activity keeps no field for
     * this view.
     */
    private View btnBackView;

    public OrderListActivity_ViewBinding(final OrderListActivity target, View source) {
        this.target = target;

        View view;
        target.mTabPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'mTabPageIndicator'", TabPageIndicator.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
        btnBackView = view;
        // ButterKnife's debouncing listener ignores further clicks until the main thread
        // re-enables it, so a double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        OrderListActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabPageIndicator = null;
        target.mViewPager = null;
        target.mTvTitle = null;

        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
