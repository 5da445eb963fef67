/*
 * Shows MasterCommonBean items by handing each cell's binding to MasterCardBinder.bindComment with
 * false as its last argument.
 */
package cn.lannenia.calculate.main.master.adapter;

import cn.lannenia.calculate.main.master.provider.MasterCardBinder;
import cn.lannenia.calculate.model.bean.master.MasterCommonBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CommonAdapter extends BaseQuickAdapter {
    public CommonAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void convertCommon(BaseViewHolder helper, MasterCommonBean item) {
        MasterCardBinder.bindComment(helper, item, false);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a MasterCommonBean, or this cast throws ClassCastException.
        convertCommon(helper, (MasterCommonBean) item);
    }
}
