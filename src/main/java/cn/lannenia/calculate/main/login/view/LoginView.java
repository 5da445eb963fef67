/*
 * Callbacks the login presenter uses to report verification-code and login outcomes.
 */
package cn.lannenia.calculate.main.login.view;

public interface LoginView {
	
	void onCodeSent();
	void showVerifyError(String message);
	
	void showLoginError(String message);
	
	void onLoginSuccess(boolean isNewUser);
	
}
