/*
 * Binds the heading row (view type 5) shown above hot comments by writing the item's topic name
 * into tv_title. No other view in the row changes per item.
 */
package cn.lannenia.calculate.main.master.provider;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.master.MasterHotCommentTitle;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class HotCommentTitleProvider extends BaseItemProvider {

    public void bindTitle(BaseViewHolder helper, MasterHotCommentTitle item, int position) {
        // A recycled title row shows whatever topic name the current item has.
        helper.setText(R.id.tv_title, item.getTopicName());
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindTitle(helper, (MasterHotCommentTitle) data, position);
    }

    @Override
    public int viewType() {
        return 5;
    }

    @Override
    public int layout() {
        return R.layout.layout_hot_comment_title;
    }
}
