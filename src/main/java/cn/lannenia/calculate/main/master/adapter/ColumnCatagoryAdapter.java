/*
 * Binds one child of a category into a grid cell, showing its title and an image loaded from its
 * file URL. CategoryAdapter creates one per category row and refills it with setNewData.
 */
package cn.lannenia.calculate.main.master.adapter;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.master.CategoryBean;
import cn.lannenia.common.image.ETNetImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ColumnCatagoryAdapter extends BaseQuickAdapter {
    public ColumnCatagoryAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void convertChild(BaseViewHolder helper, CategoryBean.ChildsBean item) {
        helper.setText(R.id.tv_content, item.getTitle());
        ETNetImageView imageView = helper.getView(R.id.iv_content);
        imageView.setImageUrl(item.getFileUrl());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a CategoryBean.ChildsBean, or this cast throws ClassCastException.
        convertChild(helper, (CategoryBean.ChildsBean) item);
    }
}
