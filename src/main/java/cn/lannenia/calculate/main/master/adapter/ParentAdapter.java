/*
 * Serves a mixed list in which each item's getItemType selects the provider that renders it. Six
 * providers are registered, one per section kind, such as types, banner, hot comments and buy
 * records. Items must implement MultiItemEntity.
 */
package cn.lannenia.calculate.main.master.adapter;

import cn.lannenia.calculate.main.master.provider.BuyRecordProvider;
import cn.lannenia.calculate.main.master.provider.HotCommentProvider;
import cn.lannenia.calculate.main.master.provider.HotCommentTitleProvider;
import cn.lannenia.calculate.main.master.provider.MasterBannerProvider;
import cn.lannenia.calculate.main.master.provider.MasterListProvider;
import cn.lannenia.calculate.main.master.provider.MasterTypesProvider;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ParentAdapter extends MultipleItemRvAdapter {
    public ParentAdapter(List data) {
        super(data);
        // Sets up the provider delegate and runs registerItemProvider; until this call
        // mProviderDelegate is not set, so it must follow super.
        finishInitialize();
    }

    protected int entityType(MultiItemEntity item) {
        return item.getItemType();
    }

    @Override
    protected int getViewType(Object item) {
        // The type returned must match a registered provider's view type, or that item has no
        // renderer.
        return entityType((MultiItemEntity) item);
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new MasterTypesProvider());
        mProviderDelegate.registerProvider(new MasterBannerProvider());
        mProviderDelegate.registerProvider(new HotCommentProvider());
        mProviderDelegate.registerProvider(new MasterListProvider());
        mProviderDelegate.registerProvider(new HotCommentTitleProvider());
        mProviderDelegate.registerProvider(new BuyRecordProvider());
    }
}
