/*
 * Shows a centered dialog with a title, body text, one image and optional OK and Cancel buttons,
 * set up through chained setters before it is shown. The setters only store values in fields.
 * onCreate inflates the layout, binds the views and then calls updateViews to copy those values
 * in; updateViews runs only from onCreate. Clicks on the close icon, Cancel or OK run the matching
 * listener and then dismiss the dialog.
 */
package cn.lannenia.calculate.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lannenia.calculate.R;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.Statistics;

public class CustomDialogWithImage extends Dialog {

    public CustomDialogWithImage(Context context) {
        super(context, R.style.no_background_dialog);
    }

    /**
     * With no ids listed, the click wiring comes from the binding class, which routes tv_cancel,
     * tv_ok and iv_close here.
     */
    @OnClick
    public void onClickView(View view) {
        int viewId = view.getId();
        // The close icon and Cancel share cancelListener. The listener runs before dismiss, so it
        // can still read the dialog's views.
        if (viewId == R.id.iv_close ||
                viewId == R.id.tv_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
            dismiss();
        }
        // The ids differ, so at most one of the two branches runs per click.
        if (viewId == R.id.tv_ok) {
            if (okListener != null) {
                okListener.onClick(view);
            }
            dismiss();
        }
    }

    @BindView(R.id.dialogRootView)
    ViewGroup dialogRootView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_netImage)
    ETNetImageView mNetImageView;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_ok)
    TextView mTvOk;

    private String title;
    private String content;
    private String imageUrl;
    /**
     * Zero means no resource. A nonzero id wins over imageUrl.
     */
    private int imageResId = 0;
    private String okText, cancelText;
    /**
     * A null listener makes the button only dismiss.
     */
    private View.OnClickListener okListener = null;
    private View.OnClickListener cancelListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_page);
        // Must follow setContentView, because binding looks the views up in the inflated layout;
        // until then the view fields are null.
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.CENTER);
        // An outside touch cancels the dialog directly, without going through onClickView, so
        // cancelListener is not called.
        setCanceledOnTouchOutside(true);
        updateViews();
    }

    private void updateViews() {
        // A null or empty title leaves the layout's own text unchanged.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            mTvContent.setText(content);
        }
        // If both imageResId and imageUrl are set, only the resource is shown.
        if (imageResId != 0) {
            mNetImageView.setImageResource(imageResId);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            mNetImageView.setImageUrl(imageUrl);
        }

        // An empty or null label hides the button entirely, whether or not a listener was given.
        mTvOk.setVisibility(TextUtils.isEmpty(okText) ? View.GONE : View.VISIBLE);
        mTvOk.setText(okText);

        mTvCancel.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
        mTvCancel.setText(cancelText);
    }

    public CustomDialogWithImage setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public CustomDialogWithImage setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialogWithImage setOkButton(String okText, View.OnClickListener okListener) {
        this.okListener = okListener;
        this.okText = okText;
        return this;
    }

    /**
     * Shows the dialog first, then reports from and source unchanged to Statistics.
     */
    public void showWithStats(int from, int source) {
        show();
        logStats(from, source);
    }

    private void logStats(int from, int source) {
        Statistics.reportView(getContext(), from, source);
    }

    public CustomDialogWithImage setContent(String content) {
        this.content = content;
        return this;
    }

    public CustomDialogWithImage setCancelButton(String cancelText, View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        this.cancelText = cancelText;
        return this;
    }
}
