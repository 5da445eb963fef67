/*
 * Pages up to 16 ad entries eight per page, each page being a four-column grid backed by an
 * AdContentAdapter over a slice of the list. A tap routes the entry's action URL through
 * SchemeRouter, falls back to WebViewActivity when no route handles it, and then records the click
 * on the cell's ETADLayout. The pager adapter is the click listener for every page's grid.
 */
package cn.lannenia.calculate.main.master.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.SchemeRouter;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.common.statistics.ETADLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class MasterTypePagerAdapter extends PagerAdapter implements BaseQuickAdapter.OnItemClickListener {
    private List<ADModelWrapper.AdBean> ads;

    public MasterTypePagerAdapter(List<ADModelWrapper.AdBean> ads) {
        this.ads = ads;
        // Caps the list at two pages. For example, 20 ads are cut to the first 16; subList returns
        // a view over the caller's list, not a copy.
        if (this.ads != null && this.ads.size() >= 16) {
            this.ads = this.ads.subList(0, 16);
        }
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // Eight entries per page
    public int getCount() {
        if (ads != null) {
            // Partial pages round up: 16 ads give 2 pages, 9 give 1 + 1 = 2, 8 give 1 and an empty
            // list gives 0.
            if (ads.size() % 8 == 0) {
                return ads.size() / 8;
            }
            return ads.size() / 8 + 1;
        }
        return 0;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(container.getContext(), R.layout.item_master_type, null);
        container.addView(view);
        RecyclerView list = view.findViewById(R.id.master_type_list);
        list.setLayoutManager(new GridLayoutManager(container.getContext(), 4));
        list.setNestedScrollingEnabled(false);
        // Page 1 of 13 ads gives start 8, end 16 and last 13, so it shows entries 8 to 12.
        int startPosition = position * 8;
        int endPosition = startPosition + 8;
        int lastPosition = endPosition >= ads.size() ? ads.size() : endPosition;
        AdContentAdapter adapter = new AdContentAdapter(R.layout.item_master_type_content, ads.subList(startPosition, lastPosition));
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        // The inflated view doubles as the page key, which is why isViewFromObject compares
        // identity and destroyItem removes it directly.
        return view;
    }

    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ADModelWrapper.AdBean bean = (ADModelWrapper.AdBean) adapter.getData().get(position);
        Context context = view.getContext();
        String route = bean.getAction_url();
        Intent intent = new Intent();
        // Uses the same extra key that AllCategoryActivity reads for its toolbar title.
        intent.putExtra("master_list_type", bean.getTitle());
        // Falls back to the web view when the route cannot be handled in-app
        if (!SchemeRouter.startRoute(context, route, intent)) {
            Intent webIntent = new Intent(context, WebViewActivity.class);
            webIntent.putExtra("webUrl", route);
            context.startActivity(webIntent);
        }
        // The cell's ad layout is looked up inside the tapped item view; when it is absent, no
        // click is tracked.
        ETADLayout adLayout = view.findViewById(R.id.ad_layout);
        if (adLayout != null) {
            adLayout.trackClick();
        }
    }
}
