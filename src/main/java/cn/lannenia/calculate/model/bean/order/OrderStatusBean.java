/*
 * Describes an order's status together with the master linked to it: order and user ids, the
 * master's id, name, avatar and account id, a nested service type, status code, amount,
 * timestamps, payment method and team id. Like OrderBean it is Parcelable, and writeToParcel and
 * the Parcel constructor walk the thirteen fields in one shared order. The nested ServiceTypeBean
 * is parcelled as its own object inside that stream, between avatar and order_status.
 */
package cn.lannenia.calculate.model.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderStatusBean implements Parcelable {
    private long order_id;
    private long uid;
    private long master_id;
    private String master_name;
    private String avatar;
    private ServiceTypeBean service_type;
    private int order_status;
    /**
     * The amount is a whole-number long here, whereas OrderBean keeps its amounts as doubles, so
     * the two beans cannot share amount values without a conversion.
     */
    private long amount;
    private long create_time;
    private long update_time;
    private String pay_method;
    private String team_id;
    private String master_accid;

    public OrderStatusBean() {
    }

    /**
     * Must mirror writeToParcel exactly. Ids and timestamps are read as longs and order_status as
     * an int, so swapping a readLong for a readInt would misalign every later field.
     */
    protected OrderStatusBean(Parcel in) {
        order_id = in.readLong();
        uid = in.readLong();
        master_id = in.readLong();
        master_name = in.readString();
        avatar = in.readString();
        // Uses ServiceTypeBean's class loader so the nested class can be found when the parcel is
        // unmarshalled; a null service_type written by writeParcelable comes back as null.
        service_type = in.readParcelable(ServiceTypeBean.class.getClassLoader());
        order_status = in.readInt();
        amount = in.readLong();
        create_time = in.readLong();
        update_time = in.readLong();
        pay_method = in.readString();
        team_id = in.readString();
        master_accid = in.readString();
    }

    /**
     * Android reads this static field to recreate OrderStatusBean objects and arrays from a
     * Parcel.
     */
    public static final Creator<OrderStatusBean> CREATOR = new Creator<OrderStatusBean>() {
        @Override
        public OrderStatusBean createFromParcel(Parcel in) {
            return new OrderStatusBean(in);
        }

        @Override
        public OrderStatusBean[] newArray(int size) {
            return new OrderStatusBean[size];
        }
    };

    public long getAmount() {
        return amount;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getMaster_accid() {
        return master_accid;
    }

    public long getMaster_id() {
        return master_id;
    }

    public String getMaster_name() {
        return master_name;
    }

    public long getOrder_id() {
        return order_id;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getPay_method() {
        return pay_method;
    }

    public ServiceTypeBean getService_type() {
        return service_type;
    }

    public String getTeam_id() {
        return team_id;
    }

    public long getUid() {
        return uid;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setMaster_accid(String master_accid) {
        this.master_accid = master_accid;
    }

    public void setMaster_id(long master_id) {
        this.master_id = master_id;
    }

    public void setMaster_name(String master_name) {
        this.master_name = master_name;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public void setService_type(ServiceTypeBean service_type) {
        this.service_type = service_type;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither this bean nor its nested service type holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(order_id);
        dest.writeLong(uid);
        dest.writeLong(master_id);
        dest.writeString(master_name);
        dest.writeString(avatar);
        // writeParcelable records the nested object's class name before its own fields and passes
        // the flags through, which is why the reader needs a class loader.
        dest.writeParcelable(service_type, flags);
        dest.writeInt(order_status);
        dest.writeLong(amount);
        dest.writeLong(create_time);
        dest.writeLong(update_time);
        dest.writeString(pay_method);
        dest.writeString(team_id);
        dest.writeString(master_accid);
    }


    /**
     * Holds a service type's numeric id and name; it is static, so it has no hidden reference to
     * an enclosing OrderStatusBean.
     */
    public static class ServiceTypeBean implements Parcelable {
        private int id;
        private String name;

        /**
         * Leaves id at 0 and name at null until they are set.
         */
        public ServiceTypeBean() {
        }

        /**
         * Reads id and then name, the same order in which writeToParcel writes them.
         */
        protected ServiceTypeBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        public static final Creator<ServiceTypeBean> CREATOR = new Creator<ServiceTypeBean>() {
            @Override
            public ServiceTypeBean createFromParcel(Parcel in) {
                return new ServiceTypeBean(in);
            }

            @Override
            public ServiceTypeBean[] newArray(int size) {
                return new ServiceTypeBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }
    }
}
