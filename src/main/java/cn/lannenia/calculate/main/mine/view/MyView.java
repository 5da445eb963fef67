/*
 * Callbacks through which the presenter delivers the my-tab data or a request error.
 */
package cn.lannenia.calculate.main.mine.view;

import cn.lannenia.calculate.model.bean.mine.MyTabBean;
import cn.lannenia.common.network.exception.ApiException;

/**
 * 描述： 我的 view 层
 */
public interface MyView {

    void onMyTab(MyTabBean tabBean);

    void onError(ApiException exception);
}
