/*
 * Wraps a list of ad beans as one adapter row whose item type is fixed at 3.
 */
package cn.lannenia.calculate.model.bean.master;

import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * The banner row of the master tab (type 3), built from the "banner" ads. Not read from JSON.
 */
public class MasterBannersBean implements MultiItemEntity {

    private List<ADModelWrapper.AdBean> banners;

    /**
     * Keeps the given list reference, so later changes to that list show up in this row.
     */
    public MasterBannersBean(List<ADModelWrapper.AdBean> banners) {
        this.banners = banners;
    }

    public List<ADModelWrapper.AdBean> getBanners() {
        return banners;
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
