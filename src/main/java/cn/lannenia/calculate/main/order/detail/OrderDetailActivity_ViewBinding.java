/*
 * Connects OrderDetailActivity's view fields to the views under a given root and wires the bt_pay
 * click to onViewClicked; unbind reverses both. The constructor looks up each id in source and
 * assigns it to the matching field of target, so the layout must already be set. unbind clears the
 * fields and the click listener and may be called only once.
 */
package cn.lannenia.calculate.main.order.detail;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.view.OrderProgressView;
import cn.lannenia.common.image.ETNetImageView;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  private OrderDetailActivity target;

  /**
   * Kept only so unbind can remove the click listener from bt_pay.
   */
  private View payView;

  public OrderDetailActivity_ViewBinding(final OrderDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException with the given description when the id
    // is missing or the view has another type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
    target.mOrderNumber = Utils.findRequiredViewAsType(source, R.id.order_number, "field 'mOrderNumber'", TextView.class);
    target.mIvMaster = Utils.findRequiredViewAsType(source, R.id.iv_master, "field 'mIvMaster'", ETNetImageView.class);
    target.mTvMasterName = Utils.findRequiredViewAsType(source, R.id.tv_master_name, "field 'mTvMasterName'", TextView.class);
    target.mTvMasterColumn = Utils.findRequiredViewAsType(source, R.id.tv_master_column, "field 'mTvMasterColumn'", TextView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mBtWechat = Utils.findRequiredViewAsType(source, R.id.bt_wechat, "field 'mBtWechat'", RadioButton.class);
    target.mBtAli = Utils.findRequiredViewAsType(source, R.id.bt_ali, "field 'mBtAli'", RadioButton.class);
    target.mGroupPayMethod = Utils.findRequiredViewAsType(source, R.id.rg_pay_method, "field 'mGroupPayMethod'", RadioGroup.class);
    target.mTvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'mTvCreateTime'", TextView.class);
    target.mTvRealPrice = Utils.findRequiredViewAsType(source, R.id.tv_real_price, "field 'mTvRealPrice'", TextView.class);
    target.mTvPayMethod = Utils.findRequiredViewAsType(source, R.id.tv_pay_method, "field 'mTvPayMethod'", TextView.class);
    // bt_pay is looked up once and serves both the mTvBuy field and the click binding.
    view = Utils.findRequiredView(source, R.id.bt_pay, "field 'mTvBuy' and method 'onViewClicked'");
    target.mTvBuy = Utils.castView(view, R.id.bt_pay, "field 'mTvBuy'", TextView.class);
    payView = view;
    // The debouncing listener drops a click that arrives too soon after the previous one, so one
    // burst of taps runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mOrderProgressView = Utils.findRequiredViewAsType(source, R.id.order_progress, "field 'mOrderProgressView'", OrderProgressView.class);
    // mViewBack is a plain View, so no cast is needed.
    target.mViewBack = Utils.findRequiredView(source, R.id.btn_back, "field 'mViewBack'");
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    OrderDetailActivity target = this.target;
    // A second unbind call fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mOrderNumber = null;
    target.mIvMaster = null;
    target.mTvMasterName = null;
    target.mTvMasterColumn = null;
    target.mTvPrice = null;
    target.mBtWechat = null;
    target.mBtAli = null;
    target.mGroupPayMethod = null;
    target.mTvCreateTime = null;
    target.mTvRealPrice = null;
    target.mTvPayMethod = null;
    target.mTvBuy = null;
    target.mOrderProgressView = null;
    target.mViewBack = null;
    target.mLoadingView = null;

    // Removing the listener stops the view from calling back into a target whose fields are now
    // null.
    payView.setOnClickListener(null);
    payView = null;
  }
}
