/*
 * Connects MasterColumnFragment's fields to views in the inflated layout, and routes clicks on the
 * filter tab and the three sort tabs to the fragment's handlers through debounced listeners. Each
 * required lookup fails with an exception when its id is missing or has the wrong type. unbind
 * reverses the work by clearing the fields and listeners before the superclass unbinds; a second
 * call throws.
 */
package cn.lannenia.calculate.main.master.column;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.ListFragment_ViewBinding;

public class MasterColumnFragment_ViewBinding extends ListFragment_ViewBinding {
    private MasterColumnFragment target;

    /**
     * These references are kept only so unbind can remove their click listeners.
     */
    private View filterView;
    private View comprehensiveView;
    private View popularityView;
    private View priceView;

    public MasterColumnFragment_ViewBinding(final MasterColumnFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mBtBack = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtBack'");
        target.mTvFilter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'mTvFilter'", TextView.class);
        View view;
        // One view serves as both the mViewFilter field and the click source. Its clicks go to
        // onFilterClick, not to onViewClicked.
        view = Utils.findRequiredView(source, R.id.ll_filter, "field 'mViewFilter' and method 'onFilterClick'");
        target.mViewFilter = view;
        filterView = view;
        // DebouncingOnClickListener ignores repeated clicks in quick succession, so a fast double
        // tap on a tab leads to one handler call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFilterClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_comprehensive, "field 'mTvComprehensive' and method 'onViewClicked'");
        target.mTvComprehensive = Utils.castView(view, R.id.tv_comprehensive, "field 'mTvComprehensive'", TextView.class);
        comprehensiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_popularity, "field 'mTvPopularity' and method 'onViewClicked'");
        target.mTvPopularity = Utils.castView(view, R.id.tv_popularity, "field 'mTvPopularity'", TextView.class);
        popularityView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The price container has no field; only its click is bound, and it shares onViewClicked
        // with the other sort tabs.
        view = Utils.findRequiredView(source, R.id.ll_price, "method 'onViewClicked'");
        priceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // target is set to null on the first call, so a second unbind is detected here and throws.
        MasterColumnFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mDrawerLayout = null;
            target.mTvPrice = null;
            target.mTvTitle = null;
            target.mBtBack = null;
            target.mTvFilter = null;
            target.mViewFilter = null;
            target.mTvComprehensive = null;
            target.mTvPopularity = null;
            // Listeners are removed so these views no longer call into the released fragment.
            filterView.setOnClickListener(null);
            filterView = null;
            comprehensiveView.setOnClickListener(null);
            comprehensiveView = null;
            popularityView.setOnClickListener(null);
            popularityView = null;
            priceView.setOnClickListener(null);
            priceView = null;
            // The superclass is unbound last, after this class's own fields are cleared.
            super.unbind();
        }

    }
}
