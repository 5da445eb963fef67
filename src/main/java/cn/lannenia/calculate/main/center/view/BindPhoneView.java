/*
 * Gives the outcomes of sending the code and of binding with it, each as a success or a failure
 * carrying a message.
 */
package cn.lannenia.calculate.main.center.view;

/**
 * What BindPhonePresenter reports back to the phone binding screen.
 */
public interface BindPhoneView {

    void onCodeSent();

    void onCodeFailed(String msg);

    void onBindSuccess();

    void onBindFailed(String msg);
}
