/*
 * Shows the user's orders as four swipeable tabs, each an OrderListFragment that filters by the
 * int "order_status" argument it receives. The ViewPager holds the fragments through
 * ItemPagerAdapter, and the TabPageIndicator follows the pager. When a page is selected, that
 * page's cached fragment reports a page view. The launching intent's "order_tab_position" extra
 * picks the starting tab, and the back button closes the screen with RESULT_OK. The view fields
 * are filled by OrderListActivity_ViewBinding.
 */
package cn.lannenia.calculate.main.order.list;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.pager.ItemPagerAdapter;
import cn.lannenia.calculate.pager.PagerItemList;
import cn.lannenia.calculate.view.viewpagerindicator.TabPageIndicator;

public class OrderListActivity extends BaseActivity {
    @BindView(R.id.page_indicator)
    TabPageIndicator mTabPageIndicator;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        mTvTitle.setText(R.string.mine_order);

        // Tab positions follow the order of the add calls, so positions 0 to 3 carry statuses -1,
        // 1, 4 and 5. For example, an "order_tab_position" of 2 opens the in-progress tab with
        // status 4.
        PagerItemList.Builder builder = PagerItemList.builder(this);

        Bundle bundleAll = new Bundle();
        // -1 is also the default the fragment reads when the argument is absent, and
        // reportPageView treats it like an unknown status.
        bundleAll.putInt("order_status", -1);
        builder.add("全部", OrderListFragment.class, bundleAll);

        Bundle bundleWaiting = new Bundle();
        bundleWaiting.putInt("order_status", 1);
        builder.add("待支付", OrderListFragment.class, bundleWaiting);

        Bundle bundleIngOrder = new Bundle();
        bundleIngOrder.putInt("order_status", 4);
        builder.add("进行中", OrderListFragment.class, bundleIngOrder);

        Bundle bundleFinish = new Bundle();
        bundleFinish.putInt("order_status", 5);
        builder.add("待评价", OrderListFragment.class, bundleFinish);

        final ItemPagerAdapter adapter = new ItemPagerAdapter(getSupportFragmentManager(), builder.build());
        mViewPager.setAdapter(adapter);
        mTabPageIndicator.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The null check covers a position whose fragment the adapter has not cached yet.
                // Such a page reports its view from its own onResume while visible.
                OrderListFragment fragment = (OrderListFragment) adapter.getCachedFragment(position);
                if (fragment != null) {
                    fragment.reportPageView();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setCurrentItem runs after the listener is registered, so a non-zero start position fires
        // onPageSelected. A value of 0 keeps the first tab and fires nothing.
        int currentItem = getIntent().getIntExtra("order_tab_position", 0);
        mViewPager.setCurrentItem(currentItem);
    }

    /**
     * The result is RESULT_OK on every back press, whatever the user did on this screen.
     */
    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        setResult(RESULT_OK);
        finish();
    }
}
