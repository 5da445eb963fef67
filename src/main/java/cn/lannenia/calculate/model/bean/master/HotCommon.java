/*
 * Pairs a comment with a slim view of the master it concerns. Its adapter item type is fixed at 6,
 * so it sits in one list with the other master-tab rows of types 2 to 5.
 */
package cn.lannenia.calculate.model.bean.master;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A hot comment of the master tab with the master it is about. Rows of type 6. position is the
 * index among the hot comments, set by the page, not read from JSON.
 */
public class HotCommon implements MultiItemEntity {

    /**
     * master : {"uid":0,"real_name":"string","avatar":"string","intro":"string","price":0}
     * comment : MasterCommonBean
     */

    private MasterBean master;
    private MasterCommonBean comment;
    /**
     * Absent from the JSON, so it stays 0 until setPosition is called; every comment left unset
     * reports 0.
     */
    private int position;

    public MasterCommonBean getComment() {
        return comment;
    }

    @Override
    public int getItemType() {
        // A constant rather than a field, so it cannot come from JSON and every instance reports
        // 6.
        return 6;
    }

    public MasterBean getMaster() {
        return master;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Carries five master values, a subset of what MasterItem holds.
     */
    public static class MasterBean {
        private long uid;
        private String real_name;
        private String avatar;
        private String intro;
        private int price;

        public String getAvatar() {
            return avatar;
        }

        public String getIntro() {
            return intro;
        }

        public int getPrice() {
            return price;
        }

        public String getReal_name() {
            return real_name;
        }

        public long getUid() {
            return uid;
        }
    }
}
