/*
 * ButterKnife view binding for MyFragment. The constructor looks up each annotated view in the
 * fragment's root, stores it in the fragment's field and wires click views to the fragment's
 * handler methods; unbind undoes both. The fragment creates it through ButterKnife.bind in
 * onCreateView and releases it in onDestroyView, so one instance serves one view lifetime. Click
 * views are also kept in fields here so that unbind can detach their listeners.
 */
package cn.lannenia.calculate.main.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETScrollView;
import cn.lannenia.calculate.view.CustomCircleView;
import cn.lannenia.common.image.ETNetImageView;

public class MyFragment_ViewBinding implements Unbinder {
  private MyFragment target;

  /**
   * These views got a click listener and are held only so unbind can clear it. ll_content and the
   * order rows have no field on the fragment.
   */
  private View viewLlUser;

  private View viewLlContent;

  private View viewLlAllOrder;

  private View viewLayout0;

  private View viewLayout1;

  private View viewLayout2;

  private View viewLlInvite;

  private View viewLlHelp;

  private View viewLlAbout;

  /**
   * findRequiredView and its typed variants fail with the quoted description when the id is
   * missing from source, so every view listed here must exist in the layout.
   */
  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.view_empty, "field 'viewEmpty'");
    target.viewEmpty = view;
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ETScrollView.class);
    // ll_user is both a field and a click target, so it is found once, then cast for the field and
    // wired for the click.
    view = Utils.findRequiredView(source, R.id.ll_user, "field 'llUser' and method 'startUserCenter'");
    target.llUser = Utils.castView(view, R.id.ll_user, "field 'llUser'", LinearLayout.class);
    viewLlUser = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before the current one has been
    // handled on the main thread, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startUserCenter(v);
      }
    });
    target.img_user = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'img_user'", ETNetImageView.class);
    target.tv_user = Utils.findRequiredViewAsType(source, R.id.tv_user, "field 'tv_user'", TextView.class);
    target.tv_current = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tv_current'", TextView.class);
    target.image_0 = Utils.findRequiredViewAsType(source, R.id.image_0, "field 'image_0'", ETNetImageView.class);
    target.circleView_0 = Utils.findRequiredViewAsType(source, R.id.circleView_0, "field 'circleView_0'", CustomCircleView.class);
    target.image_1 = Utils.findRequiredViewAsType(source, R.id.image_1, "field 'image_1'", ETNetImageView.class);
    target.circleView_1 = Utils.findRequiredViewAsType(source, R.id.circleView_1, "field 'circleView_1'", CustomCircleView.class);
    target.image_2 = Utils.findRequiredViewAsType(source, R.id.image_2, "field 'image_2'", ETNetImageView.class);
    target.circleView_2 = Utils.findRequiredViewAsType(source, R.id.circleView_2, "field 'circleView_2'", CustomCircleView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mViewBack'");
    target.mViewBack = view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", ViewGroup.class);
    // ll_content only triggers startUserCenter; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.ll_content, "method 'startUserCenter'");
    viewLlContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startUserCenter(v);
      }
    });
    // The four order views share one handler and pass the clicked view, whose id picks the order
    // tab.
    view = Utils.findRequiredView(source, R.id.ll_all_order, "method 'startOrderPage'");
    viewLlAllOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startOrderPage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_0, "method 'startOrderPage'");
    viewLayout0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startOrderPage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_1, "method 'startOrderPage'");
    viewLayout1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startOrderPage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_2, "method 'startOrderPage'");
    viewLayout2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startOrderPage(v);
      }
    });
    // The invite, help and about handlers take no view, so nothing is passed to them.
    view = Utils.findRequiredView(source, R.id.ll_invite, "method 'inviteFriend'");
    viewLlInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_help, "method 'help'");
    viewLlHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.help();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_about, "method 'about'");
    viewLlAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.about();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw IllegalStateException instead of clearing
    // twice.
    MyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the fragment keeps no view after its view is destroyed.
    target.viewEmpty = null;
    target.llBottom = null;
    target.scrollView = null;
    target.llUser = null;
    target.img_user = null;
    target.tv_user = null;
    target.tv_current = null;
    target.image_0 = null;
    target.circleView_0 = null;
    target.image_1 = null;
    target.circleView_1 = null;
    target.image_2 = null;
    target.circleView_2 = null;
    target.mViewBack = null;
    target.mTitle = null;
    target.mTitleBar = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // target.
    viewLlUser.setOnClickListener(null);
    viewLlUser = null;
    viewLlContent.setOnClickListener(null);
    viewLlContent = null;
    viewLlAllOrder.setOnClickListener(null);
    viewLlAllOrder = null;
    viewLayout0.setOnClickListener(null);
    viewLayout0 = null;
    viewLayout1.setOnClickListener(null);
    viewLayout1 = null;
    viewLayout2.setOnClickListener(null);
    viewLayout2 = null;
    viewLlInvite.setOnClickListener(null);
    viewLlInvite = null;
    viewLlHelp.setOnClickListener(null);
    viewLlHelp = null;
    viewLlAbout.setOnClickListener(null);
    viewLlAbout = null;
  }
}
