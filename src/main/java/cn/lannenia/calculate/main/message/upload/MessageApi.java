/*
 * Talks to the api/messages endpoint. A GET with the given parameters returns a MessageCenterBean
 * page, and a PUT to the same path with the given body sends the read request and returns a
 * ReadMessageBean. Both methods hand the request to BaseModel.request with the caller's observer.
 */
package cn.lannenia.calculate.main.message.upload;

import android.content.Context;

import rx.Observer;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.message.MessageCenterBean;
import cn.lannenia.calculate.model.bean.message.ReadMessageBean;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.Map;

/**
 * 消息接口
 */

public class MessageApi extends BaseModel {

    public MessageApi(Context context) {
        super(context);
    }

    /**
     * 获取消息中心
     */
    public void getMessageCenter(Map<String, Object> map, Observer<MessageCenterBean> callback) {
        request(HttpClient2.getInstance().get("api/messages",map, MessageCenterBean.class), callback);
    }

    /**
     * 读取消息
     */
    public void readMessage(Map<String, Object> body, Observer<ReadMessageBean> callback) {
        request(HttpClient2.getInstance().put("api/messages", body, ReadMessageBean.class), callback);
    }
}
