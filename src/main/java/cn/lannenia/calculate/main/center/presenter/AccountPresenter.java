/*
 * Drives the account screen. Each public method builds a params map, calls UserApi and reports
 * back to AccountView. Every observer keeps the onNext item in a field and acts on it in
 * onCompleted, because under the Rx contract onCompleted follows the emitted item and onError ends
 * the stream instead. Logout clears the local session whether the server call succeeds or fails,
 * and fetchUserAccount copies the server profile into UserManager.
 */
package cn.lannenia.calculate.main.center.presenter;

import android.content.Context;
import android.text.TextUtils;

import rx.Observer;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.event.CountHolder;
import cn.lannenia.calculate.event.LogoutEvent;
import cn.lannenia.calculate.main.center.api.UserApi;
import cn.lannenia.calculate.main.center.view.AccountView;
import cn.lannenia.calculate.model.bean.center.BindWxBean;
import cn.lannenia.calculate.model.bean.center.LogoutBean;
import cn.lannenia.calculate.model.bean.center.UploadBean;
import cn.lannenia.calculate.model.bean.center.UserAccountBean;
import cn.lannenia.calculate.push.PushManager;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AccountPresenter {

    /**
     * Only fetchUserAccount checks the view for null before calling it.
     */
    private AccountView view;
    private UserApi api;
    private Context context;

    public AccountPresenter(Context context, AccountView view) {
        this.context = context;
        this.view = view;
        this.api = new UserApi(context);
    }

    public void logout() {
        Map<String, Object> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        api.logout(params, new Observer<LogoutBean>() {

            // Filled by onNext and read in onCompleted; it stays null if the stream completes
            // without an item.
            private LogoutBean result;

            @Override
            public void onCompleted() {
                // The session is cleared before the status check, so a status other than 1000
                // still logs the user out locally. A null result clears the session but notifies
                // the view of nothing.
                clearSession();
                if (result != null) {
                    if (result.getStatus() == 1000) {
                        view.onLogoutSuccess();
                    } else {
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            view.onLoginExpired(result.getDesc());
                        } else {
                            view.onLoginExpired("");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures also clear the session and are reported as an expired login with an
                // empty message.
                clearSession();
                view.onLoginExpired("");
            }

            @Override
            public void onNext(LogoutBean logoutBean) {
                result = logoutBean;
            }
        });
    }

    /**
     * Logs out of the IM SDK's AuthService, wipes the stored user, tells PushManager about the
     * logout, broadcasts LogoutEvent, then sets the self_start_dialog_key preference to true.
     */
    private void clearSession() {
        NIMClient.getService(AuthService.class).logout();
        UserManager.getInstance(context).clearUser();
        PushManager.getInstance(context).onLogout();
        EventBus.getDefault().post(new LogoutEvent());
        SpHelper.getInstance(context).put("self_start_dialog_key", true);
    }

    public void updateUser(Map<String, Object> params) {
        // Common params are added into the caller's own map.
        CommonParams.addCommonParams(context, params);
        api.updateUser(params, new Observer<UploadBean>() {
            @Override
            public void onCompleted() {
                // The event is posted on any completed response whatever its status; errors and
                // the response body are ignored.
                EventBus.getDefault().post(new CountHolder(0));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UploadBean uploadBean) {
            }
        });
    }

    /**
     * GET api/auth/user
     */
    public void fetchUserAccount(final long uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CommonParams.addCommonParams(context, params);
        api.getUserAccount(params, new Observer<UserAccountBean>() {
            private UserAccountBean result;

            @Override
            public void onCompleted() {
                if (result != null) {
                    UserManager userManager = UserManager.getInstance(context);
                    userManager.setAvatar(result.getAvatar());
                    userManager.setNickName(result.getNick_name());
                    userManager.setRealName(result.getReal_name());
                    userManager.setSex(result.getSex());
                    userManager.setBirthday(result.getBirth());
                    userManager.setCalendarType(result.getIs_normal());
                    userManager.setBirthTime(result.getBirth_time());
                    userManager.setType(result.getType());
                    // A tel of 0 is stored as an empty string; any other number is converted to
                    // text, for example 12345 becomes "12345".
                    userManager.setPhone(result.getTel() != 0 ? result.getTel() + "" : "");
                    userManager.setWeixinName(result.getWx_nick_name());
                    // 没有昵称时使用微信昵称
                    if (TextUtils.isEmpty(result.getNick_name()) && !TextUtils.isEmpty(result.getWx_nick_name())) {
                        userManager.setNickName(result.getWx_nick_name());
                    }
                    // onInfoLoaded is called only when a result arrived; a completion without an
                    // item leaves the view untouched.
                    if (view != null) {
                        view.onInfoLoaded();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    // Errors pass an empty message and leave the wording to the view.
                    view.showError("");
                }
            }

            @Override
            public void onNext(UserAccountBean userAccountBean) {
                result = userAccountBean;
            }
        });
    }

    public void uploadAvatar(long uid, File iconFile) {
        // No params are added here, because UserApi builds its own maps with common params for
        // each step of the chain.
        api.uploadAvatar(uid, iconFile, new Observer<UploadBean>() {
            private UploadBean result;

            @Override
            public void onCompleted() {
                // Success needs status 1000 from the final profile update. A null result, such as
                // a completion with no item, shows the upload error.
                if (result != null && result.getStatus() == 1000) {
                    view.onUserInfoUpdated();
                    EventBus.getDefault().post(new CountHolder(0));
                } else {
                    view.showError(context.getString(R.string.uploadlogoerr));
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showError(context.getString(R.string.uploadlogoerr));
            }

            @Override
            public void onNext(UploadBean uploadBean) {
                result = uploadBean;
            }
        });
    }

    public void bindWx(long uid, String openId, String accessToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("access_token", accessToken);
        params.put("open_id", openId);
        CommonParams.addCommonParams(context, params);
        api.bindWx(params, new Observer<BindWxBean>() {

            private BindWxBean result;

            @Override
            public void onCompleted() {
                if (result != null) {
                    if (result.getStatus() == 1000) {
                        // Status 1000 is not enough on its own: the response also needs data, and
                        // its nick name is passed to onWxBindSuccess.
                        if (result.getData() != null) {
                            view.onWxBindSuccess(result.getData().getNickName());
                        } else {
                            view.showError(context.getString(R.string.binding_fail));
                        }
                    } else {
                        // Any other status shows the server's desc when it is present, or else the
                        // generic binding failure text. A null result shows nothing.
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            view.showError(result.getDesc());
                        } else {
                            view.showError(context.getString(R.string.binding_fail));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showError(context.getString(R.string.binding_fail));
            }

            @Override
            public void onNext(BindWxBean bindWxBean) {
                this.result = bindWxBean;
            }
        });
    }
}
