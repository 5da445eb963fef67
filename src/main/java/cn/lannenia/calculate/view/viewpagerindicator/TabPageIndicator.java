/*
 * Keeps a HorizontalScrollView of TextView tabs in step with a ViewPager. setViewPager registers a
 * page listener and builds one tab per adapter page. A tap and a page change both end in
 * setSelectedTab, which recolors every tab and scrolls the chosen one toward the middle. The tabs
 * reflect the adapter as it is when setViewPager is called.
 */
package cn.lannenia.calculate.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.calculate.R;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. Tapping a
 * tab shows its page; the tab of the shown page is highlighted and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView {

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    /**
     * -1 means nothing is selected yet, so the first setSelectedTab always applies.
     */
    private int selectedIndex = -1;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelectedTab(position);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport and weight 1, tabs narrower in total than the view stretch to fill it;
        // wider rows scroll.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again does nothing, so its listener is never added twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        buildTabs();
    }

    private void buildTabs() {
        tabLayout.removeAllViews();
        // Reset so the new tabs get their selection even when the current item is unchanged.
        selectedIndex = -1;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 16 dp of side padding, rounded: 48 px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setCurrentItem also fires onPageSelected, and the index guard in
                    // setSelectedTab makes whichever call comes second a no-op.
                    viewPager.setCurrentItem(index);
                    setSelectedTab(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        setSelectedTab(viewPager.getCurrentItem());
    }

    private void setSelectedTab(int index) {
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        int selectedColor = ContextCompat.getColor(getContext(), R.color.color_theme);
        int normalColor = ContextCompat.getColor(getContext(), R.color.color_494949);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setTextColor(selected ? selectedColor : normalColor);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (index >= 0 && index < tabLayout.getChildCount()) {
            final View tab = tabLayout.getChildAt(index);
            // Posted so the tab positions come from the next layout; on the first build they are
            // not known yet.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centers the tab: with left 300 and width 100 in a 400 px view, it scrolls to
                    // 300 - 150 = 150; HorizontalScrollView clamps the value to its scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
