/*
 * Dialog fragment opened through the static show method, which packs the master's details into the
 * fragment arguments. onCreateView reads them back to fill the avatar and name. The start button
 * goes through the dialog's own onClick to the listener. That listener can only be set on the
 * instance show returns, after the dialog has been shown.
 */
package cn.lannenia.calculate.main.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.common.image.ETNetImageView;

/**
 * Shown once an order is paid: the master's avatar and name with a button to start the
 * consultation. The button's click goes to the listener (the order screen opens the chat).
 */
public class OrderPayDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener listener;

    public static OrderPayDialog show(FragmentManager fm, long masterId, String masterName, String masterAvatar) {
        OrderPayDialog dialog = new OrderPayDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("master_id", masterId);
        bundle.putString("master_name", masterName);
        bundle.putString("master_avatar", masterAvatar);
        dialog.setArguments(bundle);
        // The class's simple name is the fragment tag, so the dialog can be found in fm by that
        // tag.
        dialog.show(fm, OrderPayDialog.class.getSimpleName());
        return dialog;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog's frame and title, leaving the look to the style and
        // the layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.no_background_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_order_pay, container, false);
        Bundle bundle = getArguments();
        // Arguments are null only when the fragment was made without show; the avatar and name
        // then stay as the layout defines them.
        if (bundle != null) {
            ((ETNetImageView) view.findViewById(R.id.iv_master)).loadImage(bundle.getString("master_avatar"),
                    R.drawable.img_load_holder, R.drawable.img_error_holder);
            ((TextView) view.findViewById(R.id.tv_master_name)).setText(bundle.getString("master_name"));
        }
        // The dialog itself is the button's listener and forwards the click, so setListener may be
        // called after the view is built.
        view.findViewById(R.id.tv_start).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the click does nothing, and the dialog does not dismiss itself
        // here.
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
