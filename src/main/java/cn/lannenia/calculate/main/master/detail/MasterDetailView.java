package cn.lannenia.calculate.main.master.detail;

import cn.lannenia.calculate.model.bean.master.MasterCommonBean;
import cn.lannenia.calculate.model.bean.master.MasterDetailBean;
import cn.lannenia.calculate.model.bean.order.OrderBean;

import java.util.List;

/**
 * 大师详情页的MVP的View层
 */

public interface MasterDetailView {

    /**
     * 初始化大师详情信息
     */
    void showDetail(MasterDetailBean detail);

    /**
     * 初始化评论信息
     */
    void showComments(List<MasterCommonBean> items);

    /**
     * 初始化订单信息
     */
    void showOrder(OrderBean order);

    /**
     * 出错时执行操作
     */
    void showError(Throwable throwable, boolean detailFailed);

    /**
     * 设置/取消大师订单消息提醒
     *
     * @param isSuccess 是否成功
     * @param status    请求时的状态
     */
    void showRemindResult(boolean isSuccess, int status);

}
