/*
 * Builds the requests for the master detail page: each method fills a parameter map, adds the
 * shared common parameters through CommonParams, and passes the HttpClient2 request to the
 * inherited request method, which delivers the result to the caller's callback.
 * MasterDetailPresenter is the caller and turns each result into a view update.
 */
package cn.lannenia.calculate.main.master.detail;

import android.content.Context;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.master.MasterCommonResponse;
import cn.lannenia.calculate.model.bean.master.MasterDetailBean;
import cn.lannenia.calculate.model.bean.master.OrderRemindBean;
import cn.lannenia.calculate.model.bean.order.OrderData;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.HashMap;

/**
 * 大师详情页的数据请求
 */

public class MasterDetailApi extends BaseModel {

    public MasterDetailApi(Context context) {
        super(context);
    }

    /**
     * 拉取大师详情
     */
    public void fetchDetail(Context context, long masterId,
                            ResponseCallback<MasterDetailBean> callback) {
        // The user id comes from UserManager here, as in fetchRemindSetting, while fetchOrder
        // takes it from its caller.
        long userId = UserManager.getInstance(context).getUid();
        HashMap<String, Object> params = new HashMap<>();
        params.put("masterId", masterId);
        params.put("uid", userId);
        // Common parameters are added after the request-specific keys, in the same order in every
        // method here.
        CommonParams.addCommonParams(context, params);
        request(HttpClient2.getInstance().get("api/masters/detail",
                params, MasterDetailBean.class), callback);
    }

    /**
     * 拉取评论（更多）
     */
    public void fetchComments(Context context, long masterId, int page, HttpCallback<MasterCommonResponse> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The master id is sent under the key uid for this endpoint; page is passed through as
        // given and size is fixed at 10 per request.
        params.put("uid", masterId);
        params.put("page", page);
        params.put("size", 10);
        CommonParams.addCommonParams(context, params);
        // The response type is MasterCommonResponse, whose status and data loadComments checks
        // itself, while the other calls hand their bean straight to the callback.
        request(HttpClient2.getInstance().getRaw(
                "api/comments",
                params, MasterCommonResponse.class), callback);
    }

    /**
     * 拉取大师订单信息
     */
    public void fetchOrder(Context context, long itemId, long userId, ResponseCallback<OrderData>
            callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("item_id", itemId);
        params.put("uid", userId);
        // up is always sent as the literal ANDROID.
        params.put("up", "ANDROID");
        CommonParams.addCommonParams(context, params);
        // Unlike the other requests, this one goes to a full URL instead of a relative path.
        request(HttpClient2.getInstance().post(
                "https://trade.example/trade/api/orders/app",
                params, OrderData.class), callback);
    }

    /**
     * 设置/取消大师订单消息
     */
    public void fetchRemindSetting(Context context, long masterId, int status,
                                   ResponseCallback<OrderRemindBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        long uid = UserManager.getInstance(context).getUid();
        params.put("masterId", masterId);
        params.put("uid", uid);
        // status is passed through unchanged; updateRemind later hands the same value back to the
        // view with the result.
        params.put("status", status);
        CommonParams.addCommonParams(context, params);
        request(HttpClient2.getInstance().postRaw("api/auth/setting/remind", params, OrderRemindBean.class),
                callback);
    }
}
