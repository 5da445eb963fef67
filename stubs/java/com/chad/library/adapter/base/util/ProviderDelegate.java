/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
 * the item providers of a MultipleItemRvAdapter, one per view type.
 */
package com.chad.library.adapter.base.util;

import android.util.SparseArray;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ProviderDelegate {

    private final SparseArray<BaseItemProvider> itemProviders = new SparseArray<>();

    /** Registers the provider under its viewType(); a later provider of the same type replaces it. */
    public void registerProvider(BaseItemProvider provider) {
        // BaseRecyclerViewAdapterHelper keeps the first provider of a type instead, and throws on
        // a null provider.
        itemProviders.put(provider.viewType(), provider);
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return itemProviders;
    }
}
