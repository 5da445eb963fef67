/*
 * Supplies the adapter library's load-more footer with its layout and the ids of its loading,
 * failure and end views, where failure and end share one view.
 */
package cn.lannenia.calculate.view;

import cn.lannenia.calculate.R;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

public class RefreshFooterLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.layout_refresh_footer;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.iv_head;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.view_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.view_fail;
    }
}
