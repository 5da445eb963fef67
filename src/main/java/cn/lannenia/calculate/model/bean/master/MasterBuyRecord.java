/*
 * Wraps a list of ScrollBean records as one adapter row whose item type is fixed at 2.
 */
package cn.lannenia.calculate.model.bean.master;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * The row of scrolling buy records (type 2). Built by the page, not read from JSON.
 */
public class MasterBuyRecord implements MultiItemEntity {

    private List<ScrollBean> buyRecords;

    /**
     * Stores the caller's list itself, not a copy, so the row reflects later edits to that list.
     */
    public MasterBuyRecord(List<ScrollBean> buyRecords) {
        this.buyRecords = buyRecords;
    }

    public List<ScrollBean> getBuyRecords() {
        return buyRecords;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
