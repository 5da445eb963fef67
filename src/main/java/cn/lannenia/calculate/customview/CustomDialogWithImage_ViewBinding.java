/*
 * Connects the dialog's annotated fields to views found under source and routes clicks on the
 * cancel, OK and close views to onClickView. ButterKnife.bind(this) in the dialog locates this
 * class by its name and runs the constructor with the dialog as target. Every lookup is required,
 * so a layout missing one of these ids fails during binding. unbind reverses all of it and can run
 * only once.
 */
package cn.lannenia.calculate.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.common.image.ETNetImageView;

public class CustomDialogWithImage_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value is how a second unbind is detected.
     */
    private CustomDialogWithImage target;

    /**
     * Kept so unbind can detach the click listeners. The close view has no field on the dialog, so
     * this is its only reference.
     */
    private View cancelView;
    private View okView;
    private View closeView;

    public CustomDialogWithImage_ViewBinding(final CustomDialogWithImage target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
        target.mNetImageView = Utils.findRequiredViewAsType(source, R.id.iv_netImage, "field 'mNetImageView'", ETNetImageView.class);
        // The description string names what needs this id and appears in the error if the view is
        // missing.
        View viewCancel = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClickView'");
        target.mTvCancel = Utils.castView(viewCancel, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
        this.cancelView = viewCancel;
        // The debouncing listener suppresses repeated clicks in quick succession, so a double tap
        // cannot run onClickView twice.
        viewCancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickView(view);
            }
        });
        View viewOk = Utils.findRequiredView(source, R.id.tv_ok, "field 'mTvOk' and method 'onClickView'");
        target.mTvOk = Utils.castView(viewOk, R.id.tv_ok, "field 'mTvOk'", TextView.class);
        this.okView = viewOk;
        viewOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickView(view);
            }
        });
        target.dialogRootView = Utils.findRequiredViewAsType(source, R.id.dialogRootView, "field 'dialogRootView'", ViewGroup.class);
        // iv_close is bound only to the click method, not to any dialog field.
        View viewClose = Utils.findRequiredView(source, R.id.iv_close, "method 'onClickView'");
        this.closeView = viewClose;
        viewClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickView(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is nulled, so the fields can still be cleared through
        // it.
        CustomDialogWithImage target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvTitle = null;
        target.mTvContent = null;
        target.mNetImageView = null;
        target.mTvCancel = null;
        target.mTvOk = null;
        target.dialogRootView = null;

        // Removing the listeners stops the views holding the anonymous listeners, which capture
        // target.
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;

        this.okView.setOnClickListener(null);
        this.okView = null;

        this.closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
