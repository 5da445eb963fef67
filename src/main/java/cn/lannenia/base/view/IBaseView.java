/*
 * Same loading contract as BaseView, but errors arrive as ApiException; BaseActivity already has a
 * matching showApiError.
 */
package cn.lannenia.base.view;

import cn.lannenia.common.network.exception.ApiException;

/**
 * Screen contract whose errors arrive as the server's ApiException.
 */
public interface IBaseView {

    void showLoading();

    void hideLoading();

    void showApiError(ApiException e);
}
