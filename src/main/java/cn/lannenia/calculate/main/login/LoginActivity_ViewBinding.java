/*
 * Connects LoginActivity to its layout. The constructor finds each required view in source,
 * assigns the activity's annotated fields and attaches click listeners that call the matching
 * activity methods. unbind reverses this: it clears the fields, detaches the listeners and drops
 * the target. It may run only once per binding.
 */
package cn.lannenia.calculate.main.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LoadingView;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private LoginActivity target;

    /**
     * Views are kept here only so unbind can detach their listeners. btn_login, login_wx and
     * tv_agreement have no field in the activity, so this is their only reference.
     */
    private View viewIdentify;
    private View viewClose;
    private View viewLoginPhone;
    private View viewLoginWx;
    private View viewAgreement;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the view is missing or has the wrong type, and the message includes the
        // description string.
        target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
        target.et_identify_code = Utils.findRequiredViewAsType(source, R.id.et_identify_code, "field 'et_identify_code'", EditText.class);
        // btn_identify is both a field and a click target, so the view is found once, then cast
        // for the field and given a listener.
        view = Utils.findRequiredView(source, R.id.btn_identify, "field 'btn_identify' and method 'clickIdentify'");
        target.btn_identify = Utils.castView(view, R.id.btn_identify, "field 'btn_identify'", TextView.class);
        viewIdentify = view;
        // The debouncing listener folds rapid repeated taps into one call, so for example one
        // identify request is sent per burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickIdentify();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'close'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingView.class);
        view = Utils.findRequiredView(source, R.id.btn_login, "method 'clickLoginPhone'");
        viewLoginPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLoginPhone();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_wx, "method 'clickLoginWx'");
        viewLoginWx = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLoginWx();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_agreement, "method 'agreement'");
        viewAgreement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.agreement();
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second call to unbind fails here instead of failing on the null views below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_phone = null;
        target.et_identify_code = null;
        target.btn_identify = null;
        target.ivClose = null;
        target.loading = null;

        // Clearing the listeners stops the views from holding the activity through the anonymous
        // classes that call target.
        viewIdentify.setOnClickListener(null);
        viewIdentify = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewLoginPhone.setOnClickListener(null);
        viewLoginPhone = null;
        viewLoginWx.setOnClickListener(null);
        viewLoginWx = null;
        viewAgreement.setOnClickListener(null);
        viewAgreement = null;
    }
}
