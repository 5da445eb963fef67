/*
 * A flat profile with getters only, and no setters. Most values are raw codes or strings that the
 * caller must interpret.
 */
package cn.lannenia.calculate.model.bean.center;

/**
 * The signed-in user's profile (GET api/auth/user). sex is 0 for female and 1 for male, birth is
 * "yyyy-MM-dd", is_normal is 1 for a Gregorian birth date, birth_time is "HHmm" or "-1", and tel
 * is 0 when no phone is bound.
 */
public class UserAccountBean {

    private String avatar;
    private String nick_name;
    private String real_name;
    private int sex;
    private String birth;
    private int is_normal;
    /**
     * Kept as a String so that "-1" and a four-digit value such as "0930" both fit; as an int,
     * "0930" would lose its leading zero and become 930.
     */
    private String birth_time;
    private int type;
    /**
     * A long rather than a String, so a number keeps no leading zeros or plus sign, and 0 stands
     * for the unbound case.
     */
    private long tel;
    private String wx_nick_name;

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

    public long getTel() {
        return tel;
    }

    public int getType() {
        return type;
    }

    public String getWx_nick_name() {
        return wx_nick_name;
    }
}
