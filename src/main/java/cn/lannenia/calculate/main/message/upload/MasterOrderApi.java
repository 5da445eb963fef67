/*
 * Issues the GET for order details at api/auth/orders/detail, using the caller's map as
 * parameters. The reply is parsed into MasterOrderUserBean before BaseModel.request passes it to
 * the observer.
 */
package cn.lannenia.calculate.main.message.upload;

import android.content.Context;

import rx.Observer;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.message.MasterOrderUserBean;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.Map;

public class MasterOrderApi extends BaseModel {
    public MasterOrderApi(Context context) {
        super(context);
    }

    /**
     * 订单流程信息
     */
    public void getMasterOrderDetail(Map<String, Object> map, Observer<MasterOrderUserBean> callback) {
        request(HttpClient2.getInstance().get("api/auth/orders/detail", map, MasterOrderUserBean.class), callback);
    }
}
