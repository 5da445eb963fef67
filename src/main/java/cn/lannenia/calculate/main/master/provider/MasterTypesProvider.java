/*
 * Binds a pager of master sub-categories (view type 1). The provider keeps the last bound
 * ViewPager and its adapter in fields and registers itself as that pager's page listener. Each
 * page selection posts a delayed task that reports exposure for the list on the chosen page. The
 * tab indicator is shown only when there are at least two pages.
 */
package cn.lannenia.calculate.main.master.provider;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.master.adapter.MasterTypePagerAdapter;
import cn.lannenia.calculate.model.bean.master.MasterTypesBean;
import cn.lannenia.calculate.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.common.statistics.ExposureTracker;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * 师傅小类的
 */
public class MasterTypesProvider extends BaseItemProvider implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private MasterTypePagerAdapter pagerAdapter;

    public void bindTypes(BaseViewHolder helper, MasterTypesBean data, int position) {
        // This field is replaced on every bind, so the listener methods act on the pager bound
        // most recently.
        this.viewPager = helper.getView(R.id.viewpager);
        // Listener and adapter are set up for each new pager and again when the column list
        // changes. The listener is removed first, so a pager set up again keeps only one.
        if (viewPager.getAdapter() == null || viewPager.getTag() != data.getColumn()) {
            viewPager.setTag(data.getColumn());
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
            // The first page gets no selection event, so this call is made by hand. It runs before
            // the adapter is set, but its work is delayed 200 ms, which gives the page time to
            // appear.
            onPageSelected(0);
            pagerAdapter = new MasterTypePagerAdapter(data.getColumn());
            viewPager.setAdapter(pagerAdapter);
            // With zero or one column the indicator is hidden; three columns, for example, show it
            // and tie it to the pager.
            if (pagerAdapter.getCount() < 2) {
                helper.setGone(R.id.page_indicator, false);
                return;
            } else {
                TabPageIndicator indicator = helper.setGone(R.id.page_indicator, true).getView(R.id.page_indicator);
                indicator.setViewPager(viewPager);
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindTypes(helper, (MasterTypesBean) data, position);
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.layout_master_viewpage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // The delay lets the page be laid out before it is looked up.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                View child = viewPager.getChildAt(position);
                // If no child is found yet, no exposure is reported for this selection.
                if (child != null) {
                    RecyclerView recyclerView = child.findViewById(R.id.master_type_list);
                    // The exposure band is the pager's own vertical span: from its top to its top
                    // plus its measured height.
                    ExposureTracker.dispatchExposure(recyclerView, viewPager.getTop(), viewPager.getTop() + viewPager.getMeasuredHeight());
                }
            }
        }, 200);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
