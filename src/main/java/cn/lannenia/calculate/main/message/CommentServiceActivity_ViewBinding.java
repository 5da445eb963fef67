/*
 * Binds CommentServiceActivity's view fields to the views of its layout and clears them again. The
 * constructor resolves each id under source and casts the view to the field's type, throwing an
 * exception that names the field if a view is missing or has the wrong type. unbind nulls every
 * field and may be called only once.
 */
package cn.lannenia.calculate.main.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;

public class CommentServiceActivity_ViewBinding implements Unbinder {
  private CommentServiceActivity target;

  public CommentServiceActivity_ViewBinding(CommentServiceActivity target, View source) {
    this.target = target;

    // The description string appears only in the error message when a lookup fails.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ETIconButtonTextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mEditComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'mEditComment'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.mLLAnswerScore = Utils.findRequiredViewAsType(source, R.id.ll_answer_score, "field 'mLLAnswerScore'", LinearLayout.class);
    target.mLLServiceScore = Utils.findRequiredViewAsType(source, R.id.ll_service_score, "field 'mLLServiceScore'", LinearLayout.class);
    target.mLLReplySpeed = Utils.findRequiredViewAsType(source, R.id.ll_reply_speed, "field 'mLLReplySpeed'", LinearLayout.class);
    target.mTvCommit = Utils.findRequiredViewAsType(source, R.id.tv_commit, "field 'mTvCommit'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentServiceActivity target = this.target;
    // A second unbind throws instead of passing silently, since target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.btnBack = null;
    target.tvTitle = null;
    target.mEditComment = null;
    target.recyclerView = null;
    target.mLLAnswerScore = null;
    target.mLLServiceScore = null;
    target.mLLReplySpeed = null;
    target.mTvCommit = null;
  }
}
