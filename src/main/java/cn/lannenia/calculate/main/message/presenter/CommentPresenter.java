/*
 * Submits a user comment through CommentApi and reports progress to a MasterOrderCallback view.
 * submitComment shows loading before the request, and both callback outcomes end by hiding it, so
 * the view sees a matched show and hide. Errors go to showApiError and success goes to
 * onCommentSubmitted.
 */
package cn.lannenia.calculate.main.message.presenter;

import android.content.Context;

import cn.lannenia.base.presenter.BasePresenter;
import cn.lannenia.calculate.main.message.upload.CommentApi;
import cn.lannenia.calculate.main.message.view.MasterOrderCallback;
import cn.lannenia.calculate.model.bean.message.Comment;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

public class CommentPresenter extends BasePresenter {

    private CommentApi api;
    private MasterOrderCallback view;

    public CommentPresenter(Context context, MasterOrderCallback view) {
        super(context);
        this.api = new CommentApi(context);
        this.view = view;
    }


    /**
     * 提交用户评论
     */
    public void submitComment(Comment parameter) {
        view.showLoading();
        api.submitComment(parameter, new ResponseCallback<String>() {
            @Override
            public void onError(ApiException e) {
                // The error is shown to the view before loading is hidden, the same order the
                // success path uses.
                view.showApiError(e);
                view.hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                // On success the view is told the comment went through before loading is hidden.
                view.onCommentSubmitted();
                view.hideLoading();
            }
        });
    }
}
