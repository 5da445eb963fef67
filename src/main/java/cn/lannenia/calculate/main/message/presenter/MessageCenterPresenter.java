/*
 * Loads pages of message-center entries for the current user and sends single-message read
 * requests, both through MessageApi with the shared common parameters. loadMessages keeps the
 * reply inside its observer and pushes it to the MessageCenterCallback only in onCompleted,
 * passing page == 1 as a first-page flag. readMessage hands the caller's observer straight to the
 * API, so the caller handles that result itself.
 */
package cn.lannenia.calculate.main.message.presenter;

import android.content.Context;

import rx.Observer;

import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.main.message.upload.MessageApi;
import cn.lannenia.calculate.main.message.view.MessageCenterCallback;
import cn.lannenia.calculate.model.bean.message.MessageCenterBean;
import cn.lannenia.calculate.model.bean.message.ReadMessageBean;
import cn.lannenia.calculate.util.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心Presenter
 */

public class MessageCenterPresenter {

    private Context context;

    private UserManager userManager;

    //消息api
    private MessageApi api;

    private MessageCenterCallback view;

    public MessageCenterPresenter(Context context, MessageCenterCallback callback) {
        this.context = context;
        this.view = callback;
        this.userManager = UserManager.getInstance(context);
        this.api = new MessageApi(context);
    }



    /**
     * 加载消息中心列表
     */
    public void loadMessages(final int page, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("type", type);
        map.put("uid", userManager.getUid());
        // Page size is fixed at 20 entries per request.
        map.put("size", 20);
        CommonParams.addCommonParams(context, map);
        api.getMessageCenter(map, new Observer<MessageCenterBean>() {

            // Holds the last onNext value until onCompleted, and stays null if the stream
            // completes without emitting.
            MessageCenterBean messageCenterBean;
            @Override
            public void onCompleted() {
                if (messageCenterBean != null) {
                    view.showMessages(messageCenterBean, page == 1);
                } else {
                    // A completed stream with no value, or with a null value, clears the list
                    // exactly as an error does.
                    view.clearMessages();
                }
            }

            @Override
            public void onError(Throwable e) {
                view.clearMessages();
            }

            @Override
            public void onNext(MessageCenterBean messageCenterBean) {
                onSuccess(messageCenterBean);
            }

            public void onSuccess(MessageCenterBean messageCenterBean) {
                this.messageCenterBean = messageCenterBean;
            }
        });
    }



    /**
     * 读取消息
     */
    public void readMessage(int id,Observer<ReadMessageBean> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("uid", userManager.getUid());
        CommonParams.addCommonParams(context, map);
        api.readMessage(map, callback);
    }

}
