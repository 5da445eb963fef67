/*
 * Hosts three MasterTopFragment tabs in a ViewPager with a tab indicator. The titles and tabTypes
 * arrays are parallel: position 0 is tab type 1, position 1 is type 0, position 2 is type 2. The
 * master_top_type intent extra picks the starting tab, and every tab selection reports a page
 * view.
 */
package cn.lannenia.calculate.main.homepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.pager.ItemPagerAdapter;
import cn.lannenia.calculate.pager.PagerItemList;
import cn.lannenia.calculate.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.common.statistics.Statistics;

public class MasterTopListActivity extends BaseActivity {
    @BindView(R.id.page_indicator)
    TabPageIndicator mTabPageIndicator;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    String[] titles = new String[]{"订单榜", "口碑榜", "潜力榜"};
    /**
     * Must match the tab_type arguments in initViewPager position by position. findTabIndex
     * searches this array.
     */
    int[] tabTypes = new int[]{1, 0, 2};

    /**
     * Defaults to 1, which findTabIndex maps to tab 0.
     */
    private int masterTopType = 1;

    /**
     * Tab 0 reports event -1021, tab 1 reports -1022 and tab 2 reports -1023. Any other position
     * reports 0.
     */
    private void trackTabSelected(int position) {
        int event = 0;
        if (position == 2) {
            event = -1023;
        } else if (position == 1) {
            event = -1022;
        } else if (position == 0) {
            event = -1021;
        }
        Statistics.reportPageView(context, event, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_top_list);
        loadTopType();
        initTitle();
        initViewPager();
    }

    private void loadTopType() {
        Intent intent = getIntent();
        masterTopType =
                intent.getIntExtra("master_top_type", 1);
    }

    @OnClick
    public void clickBack(View v) {
        finish();
    }

    private void initTitle() {
        mTvTitle.setText("大师热榜");
    }

    private void initViewPager() {
        PagerItemList.Builder builder = PagerItemList.builder(this);
        Bundle args;

        args = new Bundle();
        args.putInt("tab_type", 1);
        args.putString("type", titles[0]);
        args.putInt("position", 0);
        builder.add(titles[0], MasterTopFragment.class, args);

        args = new Bundle();
        args.putInt("tab_type", 0);
        args.putString("type", titles[1]);
        args.putInt("position", 1);
        builder.add(titles[1], MasterTopFragment.class, args);

        args = new Bundle();
        args.putInt("tab_type", 2);
        args.putString("type", titles[2]);
        args.putInt("position", 2);
        builder.add(titles[2], MasterTopFragment.class, args);

        ItemPagerAdapter adapter = new ItemPagerAdapter(getSupportFragmentManager(), builder.build());
        mViewPager.setAdapter(adapter);
        mTabPageIndicator.setViewPager(mViewPager);

        // The offscreen limit equals the page count (three), so every tab fragment stays alive
        // while the user switches tabs.
        mViewPager.setOffscreenPageLimit(builder.build().size());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                trackTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ViewPager calls onPageSelected only when the current item changes. Selecting tab 0 on a
        // fresh pager fires no event, so its page view is reported by hand.
        mViewPager.setCurrentItem(findTabIndex());
        if (findTabIndex() == 0) {
            trackTabSelected(0);
        }
    }

    /**
     * Returns the tab position whose type equals masterTopType. For example, type 0 gives position
     * 1 and type 2 gives position 2. Unknown types fall back to 0.
     */
    private int findTabIndex() {
        for (int i = 0; i < tabTypes.length; i++) {
            if (tabTypes[i] == masterTopType) return i;
        }
        return 0;
    }
}
