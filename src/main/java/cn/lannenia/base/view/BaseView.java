/*
 * Callbacks a presenter uses to drive a screen's loading indicator and its error display.
 */
package cn.lannenia.base.view;

/**
 * What a presenter asks of any screen: a loading state and an error.
 */
public interface BaseView {

    void showLoading();

    void hideLoading();

    void showError(Throwable t);
}
