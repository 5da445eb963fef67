/*
 * Connects UserCenterActivity's layout to its fields and click handlers in ButterKnife's style.
 * The constructor looks up each required view in source and assigns it to the activity's
 * package-visible field. For clickable rows it keeps the view privately and attaches a
 * DebouncingOnClickListener that calls the matching activity method. unbind reverses all of this
 * and may run only once.
 */
package cn.lannenia.calculate.main.center;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.common.image.ETNetImageView;

public class UserCenterActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null afterwards, which is how a second unbind is detected.
     */
    private UserCenterActivity target;

    /**
     * Views that carry listeners, kept only so unbind can detach them.
     */
    private View viewBtnBack;
    private View viewBtnLogout;
    private View viewTouxiang;
    private View viewNickName;
    private View viewRealName;
    private View viewSex;
    private View viewBirthday;
    private View viewBindWeixin;
    private View viewBindPhone;

    /**
     * The findRequiredView helpers throw if an id is missing from source, so the layout must
     * contain every id used here. The description string names the field or method in that error.
     */
    public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
        this.target = target;

        View view;
        target.img_touxiang = Utils.findRequiredViewAsType(source, R.id.img_touxiang, "field 'img_touxiang'", ETNetImageView.class);
        target.tv_nickName = Utils.findRequiredViewAsType(source, R.id.tv_nickName, "field 'tv_nickName'", TextView.class);
        target.tv_real_name = Utils.findRequiredViewAsType(source, R.id.tv_real_name, "field 'tv_real_name'", TextView.class);
        target.tv_sex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tv_sex'", TextView.class);
        target.tv_normal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tv_normal'", TextView.class);
        target.tv_birthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tv_birthday'", TextView.class);
        target.tv_bind_phone_state = Utils.findRequiredViewAsType(source, R.id.tv_bind_phone_state, "field 'tv_bind_phone_state'", TextView.class);
        target.tv_bind_weixin_state = Utils.findRequiredViewAsType(source, R.id.tv_bind_weixin_state, "field 'tv_bind_weixin_state'", TextView.class);
        // btn_back is both the btnBack field and the back() trigger, so the same view is cast to
        // the field type and also given a listener.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'back'");
        target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ETIconButtonTextView.class);
        viewBtnBack = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled, so a quick double tap calls back() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'logout'");
        target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", Button.class);
        viewBtnLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.logout();
            }
        });
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingView.class);
        target.ll_account = Utils.findRequiredViewAsType(source, R.id.ll_account, "field 'll_account'", LinearLayout.class);
        // ll_touxiang has no field; only its click is wired, to choosePicture.
        view = Utils.findRequiredView(source, R.id.ll_touxiang, "method 'choosePicture'");
        viewTouxiang = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.choosePicture();
            }
        });
        // Both name rows call changeName with the clicked view, which picks the dialog by its id.
        view = Utils.findRequiredView(source, R.id.ll_nickName, "method 'changeName'");
        viewNickName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeName(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_real_name, "method 'changeName'");
        viewRealName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeName(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_sex, "method 'changeSex'");
        viewSex = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeSex();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_birthday, "method 'changeBirthday'");
        viewBirthday = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeBirthday();
            }
        });
        // The Weixin and phone rows call bindWx and bindPhone, which take no view.
        view = Utils.findRequiredView(source, R.id.layout_bind_weixin, "method 'bindWx'");
        viewBindWeixin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.bindWx();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_bind_phone, "method 'bindPhone'");
        viewBindPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.bindPhone();
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared before anything else, so a repeated call throws IllegalStateException;
        // the local copy is used to null the activity's fields.
        UserCenterActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.img_touxiang = null;
        target.tv_nickName = null;
        target.tv_real_name = null;
        target.tv_sex = null;
        target.tv_normal = null;
        target.tv_birthday = null;
        target.tv_bind_phone_state = null;
        target.tv_bind_weixin_state = null;
        target.btnBack = null;
        target.tvTitle = null;
        target.btnLogout = null;
        target.loading = null;
        target.ll_account = null;

        // Listeners are removed before the views are dropped, so the rows stop referring to the
        // activity through the listener classes.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnLogout.setOnClickListener(null);
        viewBtnLogout = null;
        viewTouxiang.setOnClickListener(null);
        viewTouxiang = null;
        viewNickName.setOnClickListener(null);
        viewNickName = null;
        viewRealName.setOnClickListener(null);
        viewRealName = null;
        viewSex.setOnClickListener(null);
        viewSex = null;
        viewBirthday.setOnClickListener(null);
        viewBirthday = null;
        viewBindWeixin.setOnClickListener(null);
        viewBindWeixin = null;
        viewBindPhone.setOnClickListener(null);
        viewBindPhone = null;
    }
}
