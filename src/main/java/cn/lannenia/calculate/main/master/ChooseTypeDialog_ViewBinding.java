/*
 * Wires ChooseTypeDialog's fields to views by id and sends clicks on the buy and choose views to
 * onViewClicked through ButterKnife's debouncing listener. It keeps both clicked views so unbind
 * can detach their listeners. unbind clears the target's fields; ChooseTypeDialog calls it from
 * onDestroyView.
 */
package cn.lannenia.calculate.main.master;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;

public class ChooseTypeDialog_ViewBinding implements Unbinder {
  private ChooseTypeDialog target;

  private View buyView;
  private View chooseView;

  @UiThread
  public ChooseTypeDialog_ViewBinding(final ChooseTypeDialog target, View source) {
    this.target = target;

    target.mRvTypeList = Utils.findRequiredViewAsType(source, R.id.rv_type_list, "field 'mRvTypeList'", RecyclerView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mTvChooseContent = Utils.findRequiredViewAsType(source, R.id.tv_choose_content, "field 'mTvChooseContent'", TextView.class);
    View view;
    // tv_buy is both a bound field and a click target; cs_choose below is only a click target and
    // has no field.
    view = Utils.findRequiredView(source, R.id.tv_buy, "field 'mTvBuy' and method 'onViewClicked'");
    target.mTvBuy = Utils.castView(view, R.id.tv_buy, "field 'mTvBuy'", TextView.class);
    buyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cs_choose, "method 'onViewClicked'");
    chooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseTypeDialog target = this.target;
    if (target == null) {
      // A second unbind call throws, because target is set to null on the first.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRvTypeList = null;
    target.mTvPrice = null;
    target.mTvChooseContent = null;
    target.mTvBuy = null;

    // Detaching the listeners stops clicks from reaching the dialog after its views are destroyed.
    buyView.setOnClickListener(null);
    buyView = null;
    chooseView.setOnClickListener(null);
    chooseView = null;
  }
}
