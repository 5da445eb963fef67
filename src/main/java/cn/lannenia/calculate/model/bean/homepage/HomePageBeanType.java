/*
 * Wraps one home section for a multi-type adapter. The constructor fixes the item type, and the
 * public fields carry the data that row needs. Fields that do not belong to the row's type stay
 * null.
 */
package cn.lannenia.calculate.model.bean.homepage;

import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One section row of the home page list, not read from JSON. The item type picks the provider:
 * 1 hot boards, 2 banner, 3 icon ads, 4 module ads, 5 recommended masters. Only the field that
 * belongs to the type is set; isRefresh marks a row whose data must be bound again.
 */
public class HomePageBeanType implements MultiItemEntity {

    /**
     * Public and mutable with no accessor, so any holder can flip it; it starts as false.
     */
    public boolean isRefresh;
    public List<HomePageBean.HotMastersBean> masters;
    public List<MasterItem> masterList;
    public ADModelWrapper.AdDexBean homeIconADs;
    public ADModelWrapper.AdDexBean banners;
    public ADModelWrapper.AdDexBean module;

    /**
     * Set only by the constructor and never changed, so a row keeps its type for its whole life.
     */
    private int itemType;

    public HomePageBeanType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
