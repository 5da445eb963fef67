/*
 * Binds a buy-record row in a multi-type list: convert casts the item to MasterBuyRecord, fills
 * the scroll_his view with its records and makes this provider that view's item click listener. A
 * tapped record then opens either its action URL through SchemeRouter or the master detail page.
 */
package cn.lannenia.calculate.main.master.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.model.bean.master.MasterBuyRecord;
import cn.lannenia.calculate.model.bean.master.ScrollBean;
import cn.lannenia.calculate.util.SchemeRouter;
import cn.lannenia.calculate.view.ScrollHisView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class BuyRecordProvider extends BaseItemProvider implements ScrollHisView.ItemClickListener {

    /**
     * The same provider instance becomes the listener for every bound view, so no per-row state is
     * kept; the ScrollBean passed to onItemClick carries all the data a tap needs.
     */
    public void bindBuyRecords(BaseViewHolder helper, MasterBuyRecord data, int position) {
        ScrollHisView hisView = helper.getView(R.id.scroll_his);
        hisView.setDataToView(data.getBuyRecords());
        hisView.setOnclickItemListener(this);
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindBuyRecords(helper, (MasterBuyRecord) data, position);
    }

    @Override
    public int viewType() {
        // The adapter pairs items with this provider by this number, so it must stay distinct from
        // the other providers' types (1, 4, 5 and 6 here).
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.layout_buy_scroll;
    }

    @Override
    public void onItemClick(View v, ScrollBean data) {
        // A null bean ends the tap with no navigation.
        if (data == null) return;

        Context context = v.getContext();
        // A non-empty action URL wins. Only without one does the tap open the master detail page,
        // built from the bean's master id and name, with no service type preselected.
        if (!TextUtils.isEmpty(data.getAction_url())) {
            SchemeRouter.openUri(context, data.getAction_url());
        } else {
            MasterDetailActivity.launch(context, data.getMaster_id(), -1, data.getMaster_name());
        }
    }
}
