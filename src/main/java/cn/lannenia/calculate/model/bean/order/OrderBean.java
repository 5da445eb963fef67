/*
 * Carries one order record and lets Android pass it between components as a Parcelable; the record
 * holds ids, status, amounts, payment method, timestamps, raw data text and payment info.
 * writeToParcel writes the fifteen fields in a fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. The two must change together, field for
 * field, or every value after the first mismatch is read from the wrong bytes.
 */
package cn.lannenia.calculate.model.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBean implements Parcelable {

    private int uid;
    private int status;
    private int operation;
    private double total_amount;
    private double pay_amount;
    private String pay_method;
    private String ip;
    private String app_id;
    private int item_origin_id;
    private String data;
    private long create_time;
    private long update_time;
    private int order_id;
    private int item_id;
    private String payment_info;

    /**
     * Leaves every number at 0 and every string at null, so a bean filled only partly through
     * setters still parcels without error, because Parcel.writeString accepts null.
     */
    public OrderBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. For example, if a new long field were
     * written after uid but read after status, status would be read from that long's bytes and
     * every later field would shift.
     */
    protected OrderBean(Parcel in) {
        uid = in.readInt();
        status = in.readInt();
        operation = in.readInt();
        // Both amounts travel as doubles, so a value such as 0.1 comes back bit for bit the same
        // but still carries binary rounding into any sums made from it.
        total_amount = in.readDouble();
        pay_amount = in.readDouble();
        pay_method = in.readString();
        ip = in.readString();
        app_id = in.readString();
        item_origin_id = in.readInt();
        data = in.readString();
        create_time = in.readLong();
        update_time = in.readLong();
        order_id = in.readInt();
        item_id = in.readInt();
        payment_info = in.readString();
    }

    /**
     * The Parcelable contract requires this field; Android looks it up by name to rebuild
     * OrderBean instances and arrays from a Parcel.
     */
    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel in) {
            return new OrderBean(in);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    public String getAppId() {
        return app_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getData() {
        return data;
    }

    public String getIp() {
        return ip;
    }

    public int getItemOriginId() {
        return item_origin_id;
    }

    public int getItem_id() {
        return item_id;
    }

    public int getOperation() {
        return operation;
    }

    public int getOrderId() {
        return order_id;
    }

    public String getPayMethod() {
        return pay_method;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public String getPayment_info() {
        return payment_info;
    }

    public int getStatus() {
        return status;
    }

    public double getTotalAmount() {
        return total_amount;
    }

    public int getUid() {
        return uid;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setItemOriginId(int item_origin_id) {
        this.item_origin_id = item_origin_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setOrderId(int order_id) {
        this.order_id = order_id;
    }

    public void setPayMethod(String pay_method) {
        this.pay_method = pay_method;
    }

    public void setPay_amount(double pay_amount) {
        this.pay_amount = pay_amount;
    }

    public void setPayment_info(String payment_info) {
        this.payment_info = payment_info;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalAmount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(uid);
        parcel.writeInt(status);
        parcel.writeInt(operation);
        parcel.writeDouble(total_amount);
        parcel.writeDouble(pay_amount);
        parcel.writeString(pay_method);
        parcel.writeString(ip);
        parcel.writeString(app_id);
        parcel.writeInt(item_origin_id);
        parcel.writeString(data);
        parcel.writeLong(create_time);
        parcel.writeLong(update_time);
        parcel.writeInt(order_id);
        parcel.writeInt(item_id);
        parcel.writeString(payment_info);
    }
}
