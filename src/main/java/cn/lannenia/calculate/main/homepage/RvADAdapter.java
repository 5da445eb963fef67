/*
 * Lists home-page ad entries from item_homepage_ad, showing each ad's title and icon and setting
 * tracking info on its ETADLayout. The position info is "-1.2.N", with N the 1-based adapter
 * position.
 */
package cn.lannenia.calculate.main.homepage;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Objects;

/**
 * 首页广告位适配器
 */
public class RvADAdapter extends BaseQuickAdapter<ADModelWrapper.AdBean, BaseViewHolder> {

    public RvADAdapter(List<ADModelWrapper.AdBean> data) {
        super(R.layout.item_homepage_ad, data);
    }

    private void reportAdExposure(BaseViewHolder helper, ADModelWrapper.AdBean item) {
        ETADLayout adLayout = helper.getView(R.id.et_ad);
        adLayout.setTrackInfo(item.getId(), 1, 0);
        // Adapter position 2 gives "-1.2.3". If the holder has no adapter position
        // (RecyclerView.NO_POSITION, -1), N becomes 0.
        int pos = helper.getAdapterPosition();
        adLayout.setPosInfo(Objects.toString(item.getContent_model(), ""), String.format("-1.2.%s", pos + 1), "");
    }

    protected void bindAd(BaseViewHolder helper, ADModelWrapper.AdBean item) {
        reportAdExposure(helper, item);
        helper.setText(R.id.tv_title, item.getTitle());
        ETNetImageView imageView = helper.getView(R.id.iv_icon);
        imageView.setImageUrl(item.getIcon());
    }

    @Override
    protected void convert(BaseViewHolder helper, ADModelWrapper.AdBean item) {
        bindAd(helper, item);
    }

}
