/*
 * Subclasses supply the adapter and override loadData to fetch a page, then report back through
 * setListData or showErrorView; both end in finishLoading, which closes the pull-to-refresh and
 * the loading dialog. onViewCreated finds the optional views, keeps one adapter across view
 * recreations and calls setupList, which wires the RecyclerView once mRecyclerView has been bound.
 * The page counter is moved by setListData and read by onLoadMoreRequested, while pull-to-refresh,
 * retry and refresh all restart at page 1.
 */
package cn.lannenia.calculate.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannenia.base.ui.BaseFragment;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.view.PullHeaderView;
import cn.lannenia.calculate.view.RefreshFooterLoadMoreView;
import cn.lannenia.calculate.view.pullrefreshview.widget.SpringView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Base of the fragments that show one list. The layout (getLayoutId) holds the RecyclerView
 * "recyclerView", bound by ListFragment_ViewBinding; the default layout also has a pull-to-refresh
 * container ("pull_refresh") and a state overlay ("list_loading"), which other layouts may leave
 * out. The adapter comes from createAdapter() and is ready once super.onViewCreated has run.
 * <p>
 * Pages: loadData(false, 1) loads the first page and setListData(rows, false) shows it; reaching
 * the end of the list asks for loadData(true, next page) and setListData(rows, true) appends it. A
 * page without rows ends the paging.
 */
public abstract class ListFragment<T, VH extends BaseViewHolder> extends BaseFragment
        implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, SpringView.OnRefreshListener {

    protected RecyclerView mRecyclerView;
    protected BaseQuickAdapter<T, VH> mAdapter;

    private SpringView springView;
    private LoadingView loadingView;
    private ProgressDialog loadingDialog;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * The last page shown; a load-more asks for the one after it.
     */
    private int page = 1;

    /**
     * Called at most once per fragment instance, the first time a view is created; the adapter is
     * kept when the view is rebuilt.
     */
    public abstract BaseQuickAdapter<T, VH> createAdapter();

    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * The divider drawn between rows; none by default.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * Whether the pull-to-refresh shows its header while pulled.
     */
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * Whether pulling the list down refreshes it.
     */
    protected boolean isRefreshable() {
        return true;
    }

    /**
     * Whether the end of the list asks for the next page.
     */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Loads a page: page 1 without isLoadMore for a fresh list, the next page with it. A list that
     * does not page has no further rows to load.
     */
    public void loadData(boolean isLoadMore, int page) {
        if (isLoadMore && mAdapter != null) {
            // Ends the load-more footer at once, so a subclass that does not page stops the
            // adapter from asking again.
            mAdapter.loadMoreEnd();
        }
    }

    /**
     * Reloads the list from its first page; showDialog shows the loading dialog meanwhile.
     */
    public void refresh(boolean showDialog, int loadType) {
        if (showDialog) {
            showLoadingDialog();
        }
        // The dialog shown above is closed by finishLoading once setListData or showErrorView
        // runs.
        loadData(false, 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        springView = (SpringView) view.findViewById(R.id.pull_refresh);
        // Either view may be absent from a custom layout, and every later use checks for null.
        loadingView = (LoadingView) view.findViewById(R.id.list_loading);
        if (loadingView != null) {
            loadingView.setClicklistener(new LoadingView.RetryListener() {
                @Override
                public void onRetry() {
                    // A retry puts the spinner back over the list before the first page is
                    // reloaded.
                    showLoadingView();
                    refresh(false, 0);
                }
            });
        }
        // The adapter survives onDestroyView, so its rows are attached to the new RecyclerView
        // instead of being loaded again.
        if (mAdapter == null) {
            mAdapter = createAdapter();
        }
        // A new view gets its decoration again.
        itemDecoration = null;
        setupList();
    }

    /**
     * Sets the RecyclerView up with the adapter, the divider, the click and load-more listeners
     * and the pull-to-refresh. Running it again changes nothing.
     */
    protected void setupList() {
        // Without the bound RecyclerView or the adapter there is nothing to wire, and setupList
        // can be called again later.
        if (mRecyclerView == null || mAdapter == null) {
            return;
        }
        // A layout manager set by a subclass or by the layout is kept; only a missing one gets a
        // vertical LinearLayoutManager.
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // The itemDecoration guard stops a second divider from being added when setupList runs
        // again for the same view.
        if (itemDecoration == null) {
            itemDecoration = createItemDecoration();
            if (itemDecoration != null) {
                mRecyclerView.addItemDecoration(itemDecoration);
            }
        }
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        if (isLoadMoreEnabled()) {
            mAdapter.setLoadMoreView(new RefreshFooterLoadMoreView());
            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        }
        // The adapter is set only when it differs, so a repeated setupList does not rebind every
        // row.
        if (mRecyclerView.getAdapter() != mAdapter) {
            mRecyclerView.setAdapter(mAdapter);
        }
        // When the list is not refreshable, this fragment is not set as the SpringView's listener,
        // so a pull does not reach onRefresh.
        if (springView != null && isRefreshable()) {
            springView.setHeader(isHeaderEnabled() ? new PullHeaderView() : null);
            // Only pull-down refresh is used; paging goes through the adapter's load-more instead.
            springView.setEnableFooter(false);
            springView.setListener(this);
        }
    }

    /**
     * Shows rows: a first page (isLoadMore false) replaces the list, null clearing it; a further
     * page is appended.
     */
    public void setListData(List<T> list, boolean isLoadMore) {
        if (mAdapter == null) {
            return;
        }
        boolean hasRows = list != null && !list.isEmpty();
        if (isLoadMore) {
            if (hasRows) {
                mAdapter.addData(list);
                // page counts only pages that brought rows, so the next load-more asks for the
                // page after the last one actually shown.
                page++;
                mAdapter.loadMoreComplete();
            } else {
                // An empty page ends paging until a new first page with rows turns load-more on
                // again.
                mAdapter.loadMoreEnd();
            }
        } else {
            mAdapter.setNewData(list);
            // A first page resets the counter, so the next load-more asks for page 2.
            page = 1;
            if (isLoadMoreEnabled()) {
                // An empty first page turns load-more off, so the footer does not ask for page 2
                // of nothing.
                mAdapter.setEnableLoadMore(hasRows);
            }
            if (loadingView != null) {
                // A list with header rows still has something to show.
                if (hasRows || mAdapter.getHeaderLayoutCount() > 0) {
                    loadingView.hideLoading();
                } else {
                    loadingView.showEmpty();
                }
            }
        }
        // Runs for first pages and further pages alike, so a refresh started by a pull or by
        // refresh(true, ...) always ends here.
        finishLoading();
    }

    /**
     * Ends the pull-to-refresh and the loading dialog.
     */
    public void finishLoading() {
        if (springView != null) {
            springView.finishRefresh();
        }
        dismissLoadingDialog();
    }

    public T getItem(int position) {
        return mAdapter == null ? null : mAdapter.getItem(position);
    }

    /**
     * Redraws the row of the item at this data position.
     */
    public void refreshItem(int position) {
        if (mAdapter != null) {
            // Adapter positions count the header views first: with one header, item 0 is row 1.
            mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
        }
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored instead of being passed to the adapter.
        if (mAdapter != null && position >= 0 && position < mAdapter.getData().size()) {
            mAdapter.remove(position);
        }
    }

    public void setEmptyText(String text) {
        if (loadingView != null) {
            loadingView.setEmptyText(text);
        }
    }

    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    public void showErrorView() {
        if (loadingView != null) {
            loadingView.showErrorView();
        }
        // Also ends the pull-to-refresh and the dialog, so a failed load leaves no spinner
        // running.
        finishLoading();
    }

    public void showLoadingDialog() {
        if (getActivity() == null) {
            return;
        }
        // The dialog is created once per fragment and reused.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Repeated refresh(true, ...) calls do not show the same dialog again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for the page after the last one shown; setListData raises page when those rows
        // arrive.
        loadData(true, page + 1);
    }

    @Override
    public void onRefresh() {
        // A pull reloads from page 1 without the dialog.
        refresh(false, 0);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onDestroyView() {
        // Closed before the view goes, so a dialog still up when the fragment's view is destroyed
        // does not outlive it.
        dismissLoadingDialog();
        super.onDestroyView();
    }
}
