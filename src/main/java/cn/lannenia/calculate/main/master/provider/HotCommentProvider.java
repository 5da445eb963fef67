/*
 * Binds one hot comment card (view type 6). MasterCardBinder's shared helpers fill the comment and
 * its master. The ad layout then gets tracking info, so the card reports its comment id and its
 * place in the hot-comment block.
 */
package cn.lannenia.calculate.main.master.provider;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.master.HotCommon;
import cn.lannenia.calculate.model.bean.master.MasterCommonBean;
import cn.lannenia.common.statistics.ETADLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.JsonObject;

public class HotCommentProvider extends BaseItemProvider {

    public void bindHotComment(BaseViewHolder helper, HotCommon data, int position) {
        MasterCommonBean comment = data.getComment();
        // Passing true shows the cs_master block and hides the label row, which only plain comment
        // cards use.
        MasterCardBinder.bindComment(helper, comment, true);

        HotCommon.MasterBean master = data.getMaster();
        MasterCardBinder.bindMaster(helper, master);

        ETADLayout adLayout = helper.getView(R.id.et_layout);
        // Stats are set only when both comment and master exist. Otherwise they are turned off,
        // so a recycled layout reports nothing with its earlier ad info.
        adLayout.setIsNeedTongji(comment != null && master != null);
        if (comment != null && master != null) {
            adLayout.setTrackInfo(comment.getId(), 2, 0);
            JsonObject modelObj = comment.getContent_model();
            // The report position comes from the item's 0-based position: getPosition() 0 gives
            // "-2.5.1" and 2 gives "-2.5.3". The content model is sent as JSON text, or as an
            // empty string if it is absent.
            adLayout.setPosInfo(modelObj != null ? modelObj.toString() : "", "-2.5." + (data.getPosition() + 1), "");
        }
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindHotComment(helper, (HotCommon) data, position);
    }

    @Override
    public int viewType() {
        return 6;
    }

    @Override
    public int layout() {
        return R.layout.item_master_comment;
    }
}
