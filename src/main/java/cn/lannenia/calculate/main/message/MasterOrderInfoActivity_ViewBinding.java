/*
 * Binds MasterOrderInfoActivity's view fields and its back handler, and undoes both. The
 * constructor resolves each id under source, casting to the field type and throwing if a required
 * view is missing. The back button also gets a click listener that calls back(). unbind nulls the
 * fields, detaches that listener and may run only once.
 */
package cn.lannenia.calculate.main.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.common.image.ETNetImageView;

public class MasterOrderInfoActivity_ViewBinding implements Unbinder {
  private MasterOrderInfoActivity target;

  /**
   * Kept so that unbind can detach the listener from the back button after the field itself is
   * nulled.
   */
  private View backButtonView;

  public MasterOrderInfoActivity_ViewBinding(MasterOrderInfoActivity target, View source) {
    this.target = target;

    View view;
    // Looked up once and used for both the field and the click binding, hence the combined
    // description.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ETIconButtonTextView.class);
    backButtonView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so a quick double tap calls back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Uses the constructor parameter, not the field, so nulling the field in unbind does not
        // affect this call; unbind removes the listener instead.
        target.back();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imgTouxiang = Utils.findRequiredViewAsType(source, R.id.img_touxiang, "field 'imgTouxiang'", ETNetImageView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickName, "field 'tvNickName'", TextView.class);
    target.tvRealName = Utils.findRequiredViewAsType(source, R.id.tv_real_name, "field 'tvRealName'", TextView.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
    target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tvNormal'", TextView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
    target.tvOrderId = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'tvOrderId'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tv_order_time, "field 'tvOrderTime'", TextView.class);
    target.tvServiceType = Utils.findRequiredViewAsType(source, R.id.tv_service_type, "field 'tvServiceType'", TextView.class);
    target.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingView.class);
  }

  @Override
  public void unbind() {
    MasterOrderInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvTitle = null;
    target.imgTouxiang = null;
    target.tvNickName = null;
    target.tvRealName = null;
    target.tvSex = null;
    target.tvNormal = null;
    target.tvBirthday = null;
    target.tvOrderId = null;
    target.tvOrderTime = null;
    target.tvServiceType = null;
    target.tvOrderPrice = null;
    target.loading = null;

    // Without this the button would keep a listener that points at the activity after unbind.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
