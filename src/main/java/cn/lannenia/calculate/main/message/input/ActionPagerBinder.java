/*
 * Wires an action list into a layout that holds a ViewPager and a dot indicator. It installs an
 * ActionPagerAdapter, then redraws the indicator each time a page is selected. The page count is
 * captured once at bind time, so the dots assume the action list stays the same afterwards.
 */
package cn.lannenia.calculate.main.message.input;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.action.BaseAction;

import java.util.List;

public class ActionPagerBinder {
    public static void bindActions(View view, List<BaseAction> actionList) {
        // Both views are looked up by id inside the given root, so the layout must contain
        // viewPager and actions_page_indicator.
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        ViewGroup indicator = view.findViewById(R.id.actions_page_indicator);
        ActionPagerAdapter adapter = new ActionPagerAdapter(viewPager, actionList);
        viewPager.setAdapter(adapter);
        setupPageListener(indicator, adapter.getCount(), viewPager);
    }

    private static void setupPageListener(final ViewGroup indicator, final int count, ViewPager viewPager) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                drawPageIndicator(indicator, count, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Draws the starting state with page 0 marked, since no page-selected event arrives for
        // the first page.
        drawPageIndicator(indicator, count, 0);

    }

    private static void drawPageIndicator(ViewGroup indicator, int count, int currIndex) {
        // With zero or one page, no dots are shown.
        if(count <= 1){
            indicator.removeAllViews();
        }else{
            // Each redraw rebuilds every dot from scratch, and only the dot at currIndex gets the
            // selected drawable.
            indicator.removeAllViews();
            for (int i = 0; i < count; i ++){
                ImageView point = new ImageView(indicator.getContext());
                // The dots take the ids 0 to count - 1, matching page indexes.
                point.setId(i);
                if(i == currIndex){
                    point.setBackgroundResource(R.drawable.nim_moon_page_selected);
                }else{
                    point.setBackgroundResource(R.drawable.nim_moon_page_unselected);
                }
                indicator.addView(point);
            }
        }
    }
}
