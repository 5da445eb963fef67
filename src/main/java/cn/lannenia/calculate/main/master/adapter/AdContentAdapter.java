/*
 * Binds each ad entry into a grid cell: the title text, an icon loaded from its URL, and tracking
 * and position data on the cell's ETADLayout. MasterTypePagerAdapter builds one per page from a
 * slice of its ads.
 */
package cn.lannenia.calculate.main.master.adapter;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;

import java.util.List;

class AdContentAdapter extends BaseQuickAdapter {
    AdContentAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void convertAd(BaseViewHolder helper, ADModelWrapper.AdBean item) {
        helper.setText(R.id.tv_content, item.getTitle());
        ETNetImageView imageView = helper.getView(R.id.iv_content);
        imageView.setImageUrl(item.getIcon());
        // Layout position is 0-based, so the first cell gets "-2.1.1" and the eighth gets
        // "-2.1.8".
        final int position = helper.getLayoutPosition();
        ETADLayout adContentLayout = helper.getView(R.id.ad_layout);
        adContentLayout.setTrackInfo(item.getId(), 2, 0);
        JsonObject contentModel = item.getContent_model();
        // A missing content model is passed as an empty string.
        String data = contentModel == null ? "" : contentModel.toString();
        adContentLayout.setPosInfo(data, "-2.1." + (position + 1), "");
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be an ADModelWrapper.AdBean, or this cast throws ClassCastException.
        convertAd(helper, (ADModelWrapper.AdBean) item);
    }
}
