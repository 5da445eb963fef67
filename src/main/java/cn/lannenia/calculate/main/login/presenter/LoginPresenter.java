/*
 * Runs phone verification-code login and WeChat login against LoginApi and reports each outcome to
 * LoginView. Each request builds a HashMap of fields, adds the shared fields through CommonParams,
 * and passes an rx Observer that keeps the value from onNext and acts only in onCompleted or
 * onError. A successful login first stores identity and IM credentials in UserManager, then
 * loadUserInfo fetches and stores the profile, and only then is onLoginSuccess called. The view
 * may be null, so every callback checks it before use.
 */
package cn.lannenia.calculate.main.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import rx.Observer;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.main.login.api.LoginApi;
import cn.lannenia.calculate.main.login.view.LoginView;
import cn.lannenia.calculate.model.bean.center.UserAccountBean;
import cn.lannenia.calculate.model.bean.login.LoginBean;
import cn.lannenia.calculate.model.bean.login.VerifyCodeBean;
import cn.lannenia.calculate.util.TokenStore;
import cn.lannenia.calculate.util.UserManager;

import java.util.HashMap;

/**
 * 
  * @ClassName: LoginPresenter 
  * @Description: 登录 presenter
 */
public class LoginPresenter {
	
	private LoginApi service;
	private Context context;
	/**
	 * May be null; every callback checks it, so results that arrive with no view are dropped
	 * without error.
	 */
	private LoginView view;
	
	public LoginPresenter(Context context , LoginView view) {
		this.context = context;
		this.view = view;
		// The API object gets the same context that is used for the shared request fields and for
		// UserManager.
		this.service = new LoginApi(context);
	}
	
	/**
	 * 
	  * @Title: loadUserInfo 
	  * @Description: 加载用户信息
	  * @param uid
	  * @param isNewUser
	  * @return void 
	 */
	private void loadUserInfo(long uid , final boolean isNewUser) {
		// Called only from LoginCallback after uid and token are saved, so the profile request
		// runs with the new login in place.
		HashMap<String, Object> params = new HashMap<>();
		params.put("uid", uid);
		CommonParams.addCommonParams(context, params);
		
		service.getUserInfo(params, new Observer<UserAccountBean>() {
			
			// Holds the last value from onNext; if nothing is emitted it stays null and
			// onCompleted skips saving the profile.
			UserAccountBean result ;

			public void setResult(UserAccountBean object) {
				result = object;
			}

			@Override
			public void onError(Throwable e) {
				// A failed profile fetch still reports login success, because the account
				// credentials were already saved before this request.
				if ( view != null ) {
					view.onLoginSuccess(isNewUser);
				}
			}

			@Override
			public void onCompleted() {
				if ( result != null ) {
					//保存用户信息
					UserManager userManager = UserManager.getInstance(context);
					userManager.setAvatar(result.getAvatar());
					userManager.setNickName(result.getNick_name());
					userManager.setRealName(result.getReal_name());
					userManager.setSex(result.getSex());
					userManager.setBirthday(result.getBirth());
					userManager.setCalendarType(result.getIs_normal());
					userManager.setBirthTime(result.getBirth_time());
					userManager.setType(result.getType());
					// A tel of 0 is stored as an empty string; any other value becomes its decimal
					// text, e.g. 12345 gives "12345".
					userManager.setPhone(result.getTel() == 0 ? "" : (result.getTel() + ""));
					userManager.setWeixinName(result.getWx_nick_name());
					
					//昵称对 wx_nick 进行 兼容操作 -- 如果昵称为空
					if ( TextUtils.isEmpty(result.getNick_name()) && !TextUtils.isEmpty(result.getWx_nick_name()) ) {
						// Runs after setNickName, so it replaces an empty nickname with the WeChat
						// nickname, but only when the latter is not empty.
						userManager.setNickName(result.getWx_nick_name());
					}
				}
				
				if ( view != null ) {
					view.onLoginSuccess(isNewUser);
				}
			}

			@Override
			public void onNext(UserAccountBean object) {
				setResult(object);
			}
			
		});
	}
	
	/**
	 * 
	  * @Title: loginWithWeChat 
	  * @Description: 通过微信登录 
	  * @return void 
	 */
	public void loginWithWeChat() {
		TokenStore token = TokenStore.getInstance(context);
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("access_token", token.getAccessToken());
		params.put("open_id", token.getOpenId());
		CommonParams.addCommonParams(context, params);
		
		// The newUser flag is fixed per entry point: true for WeChat login here and false for code
		// login, whatever the server returns.
		service.loginWithWeChat(params, new LoginCallback(true));
	}
	
	/**
	 * 
	  * @Title: sendVerifyCode 
	  * @Description: 发送验证码 
	  * @param phoneNumber
	  * @return void 
	 */
	public void sendVerifyCode(String phoneNumber) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("tel", phoneNumber);
		// Area code is always "86"; the phone number is sent exactly as passed in.
		params.put("area_code", "86");
		params.put("type", "sms");
		CommonParams.addCommonParams(context, params);
		
		service.getVerifyCode(params, new Observer<VerifyCodeBean>() {
			
			VerifyCodeBean result;

			public void setResult(VerifyCodeBean object) {
				result = object;
			}

			@Override
			public void onCompleted() {
				
				if ( view != null ) {
					if ( result != null ) {
						
						// Only status 1000 counts as sent; any other status shows the server's
						// desc, or the generic server_error text when desc is empty.
						if ( result.getStatus() == 1000 ) {
							view.onCodeSent();
						} else {
							String message = TextUtils.isEmpty(result.getDesc()) ?
									context.getString(R.string.server_error) : result.getDesc();
							view.showVerifyError(message);
						}
					} else {
						// A completion with no emitted value is treated as a server error.
						view.showVerifyError(context.getString(R.string.server_error));
					}
				}
				
			}

			@Override
			public void onNext(VerifyCodeBean object) {
				setResult(object);
			}

			@Override
			public void onError(Throwable e) {
				if ( view != null ) {
					view.showVerifyError(context.getString(R.string.server_error));
				}
			}
			
		});
		
	}
	
	/**
	 * 
	  * @Title: loginWithTicket 
	  * @Description: 验证码登录 
	  * @param phoneNumber
	  * @param verifyCode
	  * @return void 
	 */
	public void loginWithTicket(String phoneNumber , String verifyCode) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("tel", phoneNumber);
		params.put("area_code", "86");
		// The user-entered verification code is sent under the key "ticket".
		params.put("ticket", verifyCode);
		CommonParams.addCommonParams(context, params);
		
		service.loginWithVerifyCode(params, new LoginCallback(false));
	}
	
	/**
	 * 
	  * @ClassName: LoginCallback 
	  * @Description: 登录回调 
	 */
	private class LoginCallback implements Observer<LoginBean> {
		
		/**
		 * Last value from onNext; it is read only in onCompleted, and onError leaves it unused.
		 */
		LoginBean result;
		boolean newUser;
		
		public LoginCallback(boolean newUser) {
			this.newUser = newUser;
		}
		
		public void setResult(LoginBean object) {
			result = object;
		}

		@Override
		public void onError(Throwable e) {
			if ( view != null ) {
				view.showLoginError(context.getString(R.string.server_error));
			}
		}

		@Override
		public void onCompleted() {
			
			// On status 1000 with data, identity and IM credentials are saved before loadUserInfo,
			// which then signals success. Status 1000 with null data is shown as a server error.
			if ( result != null ) {
				if ( result.getStatus() == 1000 ) {
					UserManager userManager = UserManager.getInstance(context);
					if ( result.getData() != null ) {
						userManager.setUid(result.getData().getUid());
						userManager.setAcctk(result.getData().getAcctk());
						userManager.setOpenId(result.getData().getOpen_id());
						userManager.setAlias(result.getData().getAlias());
						userManager.setType(result.getData().getType());
						
						if ( result.getData().getIm_account() != null ) {
							userManager.setImAccid(result.getData().getIm_account().getAccid());
							userManager.setImToken(result.getData().getIm_account().getToken());
						}
						
						loadUserInfo(result.getData().getUid() , newUser);
					} else if ( view != null ) { view.showLoginError(context.getString(R.string.server_error)); }
				} else {
					
					// With no view, a failed status has nothing further to do, since no state was
					// saved.
					if ( view == null ) {
						return;
					}
					
					String message = TextUtils.isEmpty(result.getDesc()) ?
							context.getString(R.string.server_error) : result.getDesc();
					view.showLoginError(message);
				}
			} else {
				
				if ( view == null ) {
					return;
				}
				
				// Completion without any emitted LoginBean is shown as a generic server error.
				view.showLoginError(context.getString(R.string.server_error));
			}
			
		}

		@Override
		public void onNext(LoginBean object) {
			setResult(object);
		}
		
	}

}
