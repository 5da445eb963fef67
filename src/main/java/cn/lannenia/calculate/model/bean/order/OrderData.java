/*
 * Pairs one OrderBean with its own payment-info string in a plain mutable holder; unlike
 * OrderBean, it is not Parcelable.
 */
package cn.lannenia.calculate.model.bean.order;

public class OrderData {

    private OrderBean order;
    private String payment_info;

    public OrderBean getOrder() {
        return order;
    }

    public String getPayment_info() {
        return payment_info;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    public void setPayment_info(String payment_info) {
        this.payment_info = payment_info;
    }
}
