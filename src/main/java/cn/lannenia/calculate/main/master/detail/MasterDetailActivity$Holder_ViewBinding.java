/*
 * Fills the ten fields of MasterDetailActivity.Holder from views found under a root view, and
 * clears them again on unbind. Each id is looked up as required, so a layout that lacks one of
 * them, or holds it as another type, makes binding fail with that field's name in the message. The
 * activity binds this holder to its own content, so these ids come from its content layout,
 * separate from the list header.
 */
package cn.lannenia.calculate.main.master.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.view.pullrefreshview.widget.SpringView;

/**
 * Keeps the bound holder until unbind; a null value means the bindings were already cleared.
 */
public class MasterDetailActivity$Holder_ViewBinding implements Unbinder {
    private MasterDetailActivity.Holder target;

    /**
     * Views are cast to the declared classes, so the layout must provide a RecyclerView for
     * mHotCommont, a SpringView for mPullRefresh and a LoadingView for mLoadingView, or
     * construction fails.
     */
    public MasterDetailActivity$Holder_ViewBinding(MasterDetailActivity.Holder target, View source) {
        this.target = target;

        target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
        target.mTvChooseContent = Utils.findRequiredViewAsType(source, R.id.tv_choose_content, "field 'mTvChooseContent'", TextView.class);
        target.mTvBuy = Utils.findRequiredViewAsType(source, R.id.tv_buy, "field 'mTvBuy'", TextView.class);
        target.mHotCommont = Utils.findRequiredViewAsType(source, R.id.hot_commont, "field 'mHotCommont'", RecyclerView.class);
        target.mCsChoose = Utils.findRequiredViewAsType(source, R.id.cs_choose, "field 'mCsChoose'", ViewGroup.class);
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", ViewGroup.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mBtBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtBack'", ImageView.class);
        target.mPullRefresh = Utils.findRequiredViewAsType(source, R.id.pull_refresh, "field 'mPullRefresh'", SpringView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.load_view, "field 'mLoadingView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        MasterDetailActivity.Holder target = this.target;
        // Only the first unbind succeeds; later calls throw because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every reference the constructor stored.
        target.mTvPrice = null;
        target.mTvChooseContent = null;
        target.mTvBuy = null;
        target.mHotCommont = null;
        target.mCsChoose = null;
        target.mTitleBar = null;
        target.mTitle = null;
        target.mBtBack = null;
        target.mPullRefresh = null;
        target.mLoadingView = null;
    }
}
