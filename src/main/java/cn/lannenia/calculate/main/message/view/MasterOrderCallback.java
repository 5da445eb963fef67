package cn.lannenia.calculate.main.message.view;

import cn.lannenia.base.view.IBaseView;

/**
 * Base view contract plus a hook for a submitted comment.
 */
public interface MasterOrderCallback extends IBaseView {
    void onCommentSubmitted();
}
