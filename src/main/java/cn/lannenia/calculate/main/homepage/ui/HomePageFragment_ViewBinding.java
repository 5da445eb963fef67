/*
 * Binds the six annotated view fields of HomePageFragment from the inflated layout and releases
 * them on unbind. findRequiredView and findRequiredViewAsType throw when an id is missing, naming
 * the field in the message. The typed variant also throws when the view has the wrong class.
 */
package cn.lannenia.calculate.main.homepage.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.view.pullrefreshview.widget.SpringView;

public class HomePageFragment_ViewBinding implements Unbinder {
    private HomePageFragment target;

    public HomePageFragment_ViewBinding(HomePageFragment target, View source) {
        this.target = target;

        target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", LinearLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ETIconButtonTextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.mPullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefresh'", SpringView.class);
        // topLine is declared as a plain View, so no type check is needed.
        target.topLine = Utils.findRequiredView(source, R.id.top_line, "field 'topLine'");
    }

    @Override
    public void unbind() {
        HomePageFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so any later unbind call is detected by the
        // check above.
        this.target = null;

        target.ll_root = null;
        target.mRecyclerView = null;
        target.btnBack = null;
        target.tvTitle = null;
        target.mPullToRefresh = null;
        target.topLine = null;
    }
}
