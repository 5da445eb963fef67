/*
 * Order card attachment. The sender fills it through the setters, and packData writes each field
 * under its own snake_case key in MsgData. On receipt, parseData reads the same keys back for the
 * getters. sex travels as an int and every other field as a string.
 */
package cn.lannenia.calculate.main.message.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order card sent when a session opens: order id and time, service, and the user's real name,
 * sex and birth date as shown.
 */
public class OrderInfoAttachment extends BaseAttachment {
    private String orderId;
    private String orderTime;
    private String serviceType;
    private String realName;
    /**
     * Stored as an int in MsgData; parseData reads 0 when the key is missing.
     */
    private int sex;
    private String birthDate;

    public OrderInfoAttachment() {
        super("OrderInfo");
    }

    @Override
    protected JSONObject packData() throws JSONException {
        // These keys must match parseData exactly; a key renamed in only one of the two leaves
        // that field empty after a round trip.
        JSONObject data = new JSONObject();
        data.put("order_id", orderId);
        data.put("order_time", orderTime);
        data.put("service_type", serviceType);
        data.put("real_name", realName);
        data.put("sex", sex);
        data.put("birth_date", birthDate);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys give empty strings and 0, so a partial card still parses.
        orderId = data.optString("order_id");
        orderTime = data.optString("order_time");
        serviceType = data.optString("service_type");
        realName = data.optString("real_name");
        sex = data.optInt("sex");
        birthDate = data.optString("birth_date");
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }
}
