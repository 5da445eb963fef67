/*
 * Reads and writes the order-taking setting at a single path, api/auth/setting/order. A GET with
 * the given parameters returns an OrderStatusBean, and a PUT with the given body returns a
 * RespStatusResultBean carrying the server status. Neither method adds common parameters, so
 * callers put them in the map first.
 */
package cn.lannenia.calculate.main.message.upload;

import android.content.Context;

import rx.Observer;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.base.RespStatusResultBean;
import cn.lannenia.calculate.model.bean.message.OrderStatusBean;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.Map;

/**
 * 大神接单状态
 */

public class OrderStatusApi extends BaseModel {


    public OrderStatusApi(Context context) {
        super(context);
    }

    /**
     * 大神 获取接单状态
     */
    public void getOrderStatus(Map<String, Object> map, Observer<OrderStatusBean> callback) {
        request(HttpClient2.getInstance().get("api/auth/setting/order", map, OrderStatusBean.class), callback);
    }

    /**
     * 大神 更新接单状态
     */
    public void setOrderStatus(Map<String, Object> body, Observer<RespStatusResultBean> callback) {
        request(HttpClient2.getInstance().put("api/auth/setting/order", body, RespStatusResultBean.class), callback);
    }

}
