/*
 * Multi-type RecyclerView adapter for team chat items. Each MessageTeamItemBean's type field
 * selects which registered provider binds its row. Every provider is built with this adapter, and
 * the adapter also exposes an edit-state flag and its provider delegate.
 */
package cn.lannenia.calculate.main.message.adapter;

import cn.lannenia.calculate.main.message.provider.OrderInfoProvider;
import cn.lannenia.calculate.main.message.provider.SessionEndProvider;
import cn.lannenia.calculate.main.message.provider.TeamAudioProvider;
import cn.lannenia.calculate.main.message.provider.TeamCompleteInfoProvider;
import cn.lannenia.calculate.main.message.provider.TeamDefaultProvider;
import cn.lannenia.calculate.main.message.provider.TeamImageProvider;
import cn.lannenia.calculate.main.message.provider.TeamMasterApplyEndProvider;
import cn.lannenia.calculate.main.message.provider.TeamMasterRefundEndProvider;
import cn.lannenia.calculate.main.message.provider.TeamTextProvider;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.util.ProviderDelegate;

public class MessageTeamAdapter extends MultipleItemRvAdapter<MessageTeamItemBean, BaseViewHolder> {

    /**
     * Starts as false and is changed only through setEditable. Within this class it is read only
     * by getEditable.
     */
    private boolean editable = false; // 编辑状态

    public MessageTeamAdapter() {
        // The adapter starts with null data. finishInitialize() must follow the super call, so
        // that registerItemProvider() runs and the nine providers are registered before any item
        // is bound.
        super(null);
        finishInitialize();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getEditable() {
        return this.editable;
    }

    @Override
    public int getViewType(MessageTeamItemBean messageTeamItemBean) {
        // The bean's type is returned unchanged, and it must match the view type of one of the
        // registered providers.
        return messageTeamItemBean.type;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new TeamDefaultProvider(this));
        mProviderDelegate.registerProvider(new TeamTextProvider(this));
        mProviderDelegate.registerProvider(new TeamImageProvider(this));
        mProviderDelegate.registerProvider(new TeamAudioProvider(this));
        mProviderDelegate.registerProvider(new OrderInfoProvider(this));
        mProviderDelegate.registerProvider(new TeamCompleteInfoProvider(this));
        mProviderDelegate.registerProvider(new TeamMasterApplyEndProvider(this));
        mProviderDelegate.registerProvider(new TeamMasterRefundEndProvider(this));
        mProviderDelegate.registerProvider(new SessionEndProvider(this));
    }


    public ProviderDelegate getProviderDelegate() {
        return mProviderDelegate;
    }
}
