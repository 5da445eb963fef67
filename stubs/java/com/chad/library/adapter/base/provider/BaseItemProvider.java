/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
 * draws the rows of one view type in a MultipleItemRvAdapter.
 */
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    /** The context of the row being bound; the adapter sets it before each convert. */
    public Context mContext;

    /** The view type whose rows this provider draws. */
    public abstract int viewType();

    /** The layout inflated for rows of this type. */
    public abstract int layout();

    /** Binds one row; position is the item's index in the adapter's data (headers not counted). */
    public abstract void convert(V helper, T data, int position);
}
