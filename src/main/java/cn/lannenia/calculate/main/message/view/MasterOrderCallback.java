package cn.lannenia.calculate.main.message.view;

import cn.lannenia.base.view.IBaseView;

/**
 * Base view contract plus a hook to trigger a retry.
 */
public interface MasterOrderCallback extends IBaseView {
    void onRetry();
}
