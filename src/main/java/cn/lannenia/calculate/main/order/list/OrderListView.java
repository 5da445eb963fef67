/*
 * Lists the callbacks OrderListPresenter uses to return results to the fragment. Each position is
 * the list row the user acted on, passed back unchanged.
 */
package cn.lannenia.calculate.main.order.list;

import cn.lannenia.calculate.model.bean.order.CancelOrderBean;
import cn.lannenia.calculate.model.bean.order.OrderStatusBean;

import java.util.List;

interface OrderListView {

    /**
     * 加载订单列表
     */
    void onOrderListLoaded(List<OrderStatusBean> models, boolean isRefresh);

    /**
     * 请求失败
     */
    void onLoadError(Throwable throwable);

    /**
     * 取消订单
     */
    void onCancelOrderResult(CancelOrderBean model, int position);

    /**
     * 删除订单
     */
    void onDeleteOrderResult(CancelOrderBean model, int position);
}
