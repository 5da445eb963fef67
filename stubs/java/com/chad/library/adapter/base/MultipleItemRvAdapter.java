/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
 * an adapter whose rows are drawn by item providers, one per view type. A subclass maps each item
 * to a view type, registers its providers in registerItemProvider(), and calls finishInitialize()
 * from its constructor.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate mProviderDelegate;

    private SparseArray<BaseItemProvider> mItemProviders;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    /** The view type of an item; it selects the provider registered for that type. */
    protected abstract int getViewType(T t);

    /** Registers the providers with mProviderDelegate. */
    public abstract void registerItemProvider();

    /** Creates the delegate and lets the subclass register its providers. */
    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
        mItemProviders = mProviderDelegate.getItemProviders();
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(getData().get(position));
    }

    /**
     * Inflates the layout of the provider registered for the type. A type with no provider gets an
     * empty row of no height, so its items are not drawn.
     */
    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // BaseRecyclerViewAdapterHelper has no such fallback: a type with no registered provider
        // has no layout there, and inflating the row fails.
        BaseItemProvider provider = mItemProviders.get(viewType);
        if (provider == null) {
            View empty = new View(parent.getContext());
            empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return createBaseViewHolder(empty);
        }
        return createBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(provider.layout(), parent, false));
    }

    /** Hands the item to its type's provider, with the item's index in the data. */
    @Override
    @SuppressWarnings("unchecked")
    protected void convert(V helper, T item) {
        BaseItemProvider provider = mItemProviders.get(helper.getItemViewType());
        if (provider == null) {
            return;
        }
        provider.mContext = helper.itemView.getContext();
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        // Row clicks are never passed on to the provider, unlike BaseRecyclerViewAdapterHelper,
        // whose providers get onClick and onLongClick calls when the adapter has no listeners of
        // its own.
        provider.convert(helper, item, position);
    }
}
