/*
 * Posts a comment as JSON to api/auth/comments. GsonUtil.toJson2 serializes the Comment into the
 * body, and the common parameters go in a separate map. The reply is read as a plain String before
 * BaseModel.request delivers it to the callback.
 */
package cn.lannenia.calculate.main.message.upload;

import android.content.Context;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.model.bean.message.Comment;
import cn.lannenia.calculate.util.GsonUtil;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.HashMap;
import java.util.Map;

public class CommentApi extends BaseModel {

    private Context context;

    public CommentApi(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * 提交用户评论
     */
    public void submitComment(Comment parameter, HttpCallback<String> callback) {
        Map<String, Object> map = new HashMap<>();
        CommonParams.addCommonParams(context, map);
        String body = GsonUtil.toJson2(parameter);
        request(HttpClient2.getInstance().postJson("api/auth/comments", body, map, String.class), callback);
    }
}
