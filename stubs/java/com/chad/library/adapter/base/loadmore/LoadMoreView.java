/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
 * the load-more footer of a BaseQuickAdapter. A subclass names its layout and the views shown while
 * loading, after a failed load and at the end of the list; this class keeps the state and shows the
 * view that belongs to it.
 */
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    /** Waiting: nothing is shown; reaching the footer starts a load. */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /**
     * Hides the three state views, then shows the one of the current state. The views may share an
     * id (a subclass can use one view for both fail and end), so the shown one is set last.
     */
    public void convert(BaseViewHolder holder) {
        holder.setGone(getLoadingViewId(), false);
        holder.setGone(getLoadFailViewId(), false);
        holder.setGone(getLoadEndViewId(), false);
        switch (loadMoreStatus) {
            case STATUS_LOADING:
                holder.setGone(getLoadingViewId(), true);
                break;
            case STATUS_FAIL:
                holder.setGone(getLoadFailViewId(), true);
                break;
            case STATUS_END:
                holder.setGone(getLoadEndViewId(), true);
                break;
            default:
                break;
        }
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
