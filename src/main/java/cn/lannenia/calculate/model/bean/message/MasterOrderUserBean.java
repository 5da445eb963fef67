/*
 * Mirrors a response that wraps one order and the buyer behind it: a status code and a description
 * sit beside a data object holding order_info and user_info. Every class is a plain holder with a
 * getter and setter per field and no logic, so nothing is checked, copied or derived. Readers walk
 * getData, then getOrder_info or getUser_info, and each step can yield null when that part was
 * never set; unset numbers read 0.
 */
package cn.lannenia.calculate.model.bean.message;

public class MasterOrderUserBean {

    /**
     * data : {"order_info":{"amount":0,"create_time":0,"order_id":0,"order_status":0,"pay_method":"string","price":0,"service_type":"string"},"user_info":{"avatar":"string","birth":"string","birth_time":"string","is_normal":0,"nick_name":"string","real_name":"string","sex":0}}
     * desc : string
     * status : 0
     */

    private DataBean data;
    /**
     * desc and status are stored as given, and no code here maps a status value to a meaning, so
     * callers decide what 0 or any other code signals.
     */
    private String desc;
    private int status;

    public DataBean getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Groups the two halves of the payload; either can be set or left null on its own, so a caller
     * showing both must check each one.
     */
    public static class DataBean {
        /**
         * order_info : {"amount":0,"create_time":0,"order_id":0,"order_status":0,"pay_method":"string","price":0,"service_type":"string"}
         * user_info : {"avatar":"string","birth":"string","birth_time":"string","is_normal":0,"nick_name":"string","real_name":"string","sex":0}
         */

        private OrderInfoBean order_info;
        private UserInfoBean user_info;

        public OrderInfoBean getOrder_info() {
            return order_info;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public void setOrder_info(OrderInfoBean order_info) {
            this.order_info = order_info;
        }

        public void setUser_info(UserInfoBean user_info) {
            this.user_info = user_info;
        }

        /**
         * Order details are kept as raw values: amount, price and order_status are int,
         * create_time and order_id are long, and pay_method and service_type are free strings with
         * no fixed set enforced.
         */
        public static class OrderInfoBean {
            /**
             * amount : 0
             * create_time : 0
             * order_id : 0
             * order_status : 0
             * pay_method : string
             * price : 0
             * service_type : string
             */

            private int amount;
            /**
             * create_time is a bare long with no unit fixed by this class, so readers must agree
             * on it with whatever fills the field.
             */
            private long create_time;
            /**
             * order_id is long here, wider than the int order_id in SessionBean, so an id that
             * fits this field may not fit that one.
             */
            private long order_id;
            private int order_status;
            private String pay_method;
            /**
             * price and amount are separate ints and are never combined here; any total or
             * conversion happens outside this class.
             */
            private int price;
            private String service_type;

            public int getAmount() {
                return amount;
            }

            public long getCreate_time() {
                return create_time;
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

            public int getPrice() {
                return price;
            }

            public String getService_type() {
                return service_type;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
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

            public void setPrice(int price) {
                this.price = price;
            }

            public void setService_type(String service_type) {
                this.service_type = service_type;
            }
        }

        /**
         * birth and birth_time stay strings and are never parsed, so their format is whatever was
         * stored; is_normal and sex are int codes with no meaning defined in this class.
         */
        public static class UserInfoBean {
            /**
             * avatar : string
             * birth : string
             * birth_time : string
             * is_normal : 0
             * nick_name : string
             * real_name : string
             * sex : 0
             */

            private String avatar;
            private String birth;
            private String birth_time;
            private int is_normal;
            private String nick_name;
            private String real_name;
            private int sex;

            public String getAvatar() {
                return avatar;
            }

            public String getBirth() {
                return birth;
            }

            public String getBirth_time() {
                return birth_time;
            }

            public int getIs_normal() {
                return is_normal;
            }

            public String getNick_name() {
                return nick_name;
            }

            public String getReal_name() {
                return real_name;
            }

            public int getSex() {
                return sex;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setBirth(String birth) {
                this.birth = birth;
            }

            public void setBirth_time(String birth_time) {
                this.birth_time = birth_time;
            }

            public void setIs_normal(int is_normal) {
                this.is_normal = is_normal;
            }

            public void setNick_name(String nick_name) {
                this.nick_name = nick_name;
            }

            public void setReal_name(String real_name) {
                this.real_name = real_name;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }
        }
    }
}
