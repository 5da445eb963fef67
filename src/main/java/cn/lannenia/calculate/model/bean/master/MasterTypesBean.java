package cn.lannenia.calculate.model.bean.master;

import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class MasterTypesBean implements MultiItemEntity {
    private List<ADModelWrapper.AdBean> column;

    public MasterTypesBean(List<ADModelWrapper.AdBean> column) {
        this.column = column;
    }

    public List<ADModelWrapper.AdBean> getColumn() {
        return column;
    }

    /**
     * Type 1 tells the multi-item adapter this is a column row. MasterBuyRecord returns 2, so the two
     * values must stay distinct.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public void setColumn(List<ADModelWrapper.AdBean> column) {
        this.column = column;
    }
}
