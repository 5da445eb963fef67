/*
 * Splits a list of actions into pages of eight and shows each page as a four-column grid inside a
 * ViewPager. The list is copied on construction, so later changes to the caller's list are not
 * seen. Each page's GridView gets an ActionItemAdapter over a sublist and is tagged with its page
 * index. Its click listener uses that tag to map a grid position back to the full list and calls
 * perform on that action.
 */
package cn.lannenia.calculate.main.message.input;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.action.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class ActionPagerAdapter extends PagerAdapter {
    private final List<BaseAction> items;
    private final ViewPager pager;
    private final int pageCount;
    private final int pageSize = 8;
    private final Context context;

    public ActionPagerAdapter(ViewPager pager, List<BaseAction> actions) {
        this.context = pager.getContext();
        this.items = new ArrayList<>(actions);
        this.pager = pager;
        // Ceiling division: 17 actions give (17 + 7) / 8 = 3 pages, and an empty list gives 0
        // pages.
        this.pageCount  = (actions.size() + pageSize - 1) / pageSize;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged
        // instead of keeping the existing ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //view是个gridview
        int endIndex = (position + 1) * pageSize;
        // The last page may be short: with 17 actions, page 2 covers only index 16 to 17, which is
        // one cell.
        if(endIndex > items.size()){
            endIndex = items.size();
        }
        List<BaseAction> subItems = items.subList(position * pageSize, endIndex);
        GridView view = new GridView(context);
        view.setAdapter(new ActionItemAdapter(context, subItems));
        view.setNumColumns(4);
        view.setSelector(R.color.transparent);
        view.setHorizontalSpacing(0);
        view.setVerticalSpacing(0);
        view.setGravity(Gravity.CENTER);
        // The page index is stored on the grid so the click listener can read it back from the
        // parent it is given.
        view.setTag(Integer.valueOf(position));
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pageIndex = (int) parent.getTag();
                // Example: cell 3 on page 1 maps to 1 * 8 + 3 = 11 in the full list.
                int index = pageIndex * pageSize + position;
                BaseAction action = items.get(index);
                action.perform();
            }
        });
        // The returned grid is the key object that is later passed to isViewFromObject and
        // destroyItem, which is why both treat it as the View itself.
        container.addView(view);
        return view;

    }
}
