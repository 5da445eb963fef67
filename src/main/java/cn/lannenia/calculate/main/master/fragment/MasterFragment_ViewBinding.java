/*
 * Binds MasterFragment's three view fields from the inflated layout after the parent class binds
 * its own views, and unbind clears them before calling the parent. Each lookup is required and
 * typed, so a missing or mismatched view fails at bind time, and a second unbind throws
 * IllegalStateException.
 */
package cn.lannenia.calculate.main.master.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.ListFragment_ViewBinding;

public class MasterFragment_ViewBinding extends ListFragment_ViewBinding {

    private MasterFragment target;

    public MasterFragment_ViewBinding(MasterFragment target, View source) {
        super(target, source);
        this.target = target;
        target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", LinearLayout.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mViewBack = Utils.findRequiredView(source, R.id.btn_back, "field 'mViewBack'");
    }

    @Override
    public void unbind() {
        MasterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ll_root = null;
        target.mTitle = null;
        target.mViewBack = null;
        super.unbind();
    }
}
