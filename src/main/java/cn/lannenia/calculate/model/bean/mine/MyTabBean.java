/*
 * Holds the personal-center tab state for one user: avatar, order counts by stage, ids, names and
 * phone number. It is a plain mutable holder with one getter and setter per field and no checks,
 * so an unset count reads as 0 and an unset string as null.
 */
package cn.lannenia.calculate.model.bean.mine;

/**
 * 个人中心模块一些状态的bean
 */
public class MyTabBean {

    /*头像*/
    private String avatar;
    /*用户支付订单数*/
    private int payment;
    /*用户的评价订单数*/
    private int comment;
    /*用户的未完成订单数*/
    private int doing;
    /*用户的uid*/
    private int uid;
    /*用户名*/
    private String nick_name;
    /*微信昵称*/
    private String wx_nick_name;
    /*用户Tel*/
    private long tel;

    public String getAvatar() {
        return avatar;
    }

    public int getComment() {
        return comment;
    }

    public int getDoing() {
        return doing;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getPayment() {
        return payment;
    }

    /**
     * The phone number is kept as a long, so a leading zero or plus sign cannot be kept, and a
     * number that was never set reads as 0.
     */
    public long getTel() {
        return tel;
    }

    public int getUid() {
        return uid;
    }

    public String getWx_nick_name() {
        return wx_nick_name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setDoing(int doing) {
        this.doing = doing;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public void setTel(long tel) {
        this.tel = tel;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setWx_nick_name(String wx_nick_name) {
        this.wx_nick_name = wx_nick_name;
    }
}
