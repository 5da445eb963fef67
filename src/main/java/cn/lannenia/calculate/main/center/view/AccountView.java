/*
 * Each method stands for one outcome of an account action, so the screen reacts per outcome
 * instead of parsing a status. The outcomes are profile loaded, avatar updated, logout, expired
 * login and Wx binding, with errors and toasts passed as plain text.
 */
package cn.lannenia.calculate.main.center.view;

/**
 * What AccountPresenter reports back to the user centre screen.
 */
public interface AccountView {

    void showError(String error);

    void showToast(String msg);

    void onUploadStarted(String msg);

    /**
     * The profile fetched from the server is stored in UserManager.
     */
    void onInfoLoaded();

    /**
     * The new avatar is saved on the server and stored in UserManager.
     */
    void onUserInfoUpdated();

    void onLogoutSuccess();

    /**
     * The local session is already cleared, so the screen leaves to the login screen.
     */
    void onLoginExpired(String errorString);

    void onWxBindSuccess(String name);
}
