/*
 * Gathers a master's whole detail page in one bean: scalar profile values, the nested IntroBean
 * and CommentScoreBean, and lists of LearningXpsBean and TradeInfoBean. LearningXpsBean implements
 * AxisData, so timeline code reads it through that interface's getTitle and getContent. Only
 * TradeInfoBean implements Parcelable. tradeInfo is declared as an ArrayList, the concrete type
 * that Android's Bundle.putParcelableArrayList accepts, so the services can be passed on as they
 * are.
 */
package cn.lannenia.calculate.model.bean.master;

import android.os.Parcel;
import android.os.Parcelable;

import cn.lannenia.calculate.model.bean.AxisData;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a master's detail page (api/masters/detail). sex is 1 for male, isExclCoop 1 shows the
 * exclusive tag, orderStatus 0 means the master takes no orders now (the button sets a reminder
 * instead) and remind_status 1 means that reminder is on.
 */
public class MasterDetailBean {

    /**
     * masterId : 0
     * masterAccid : string
     * name : string
     * avatar : string
     * sex : 0
     * strongFields : ["string"]
     * answerCount : 0
     * commentCount : 0
     * intro : {"desc":"string","photos":["string"]}
     * learningXps : [{"title":"string","content":"string"}]
     * qualifications : ["string"]
     * isExclCoop : 0
     * example : string
     * commentScore : {"ansQuality":0.0,"serviceAttitude":0.0,"ansSpeed":0.0}
     * orderStatus : 0
     * remind_status : 0
     * tradeInfo : [{"type":"string","typeId":0,"price":0,"itemId":0}]
     */

    private long masterId;
    private String masterAccid;
    private String name;
    private String avatar;
    private int sex;
    /**
     * Iterated without a null check, so it starts as an empty list when the reply leaves it out.
     */
    private List<String> strongFields = new ArrayList<>();
    private int answerCount;
    private int commentCount;
    /**
     * Null when intro is absent, in which case the description and photos cannot be reached.
     */
    private IntroBean intro;
    /**
     * Unlike strongFields, this list and qualifications have no default, so they are null when the
     * reply omits them.
     */
    private List<LearningXpsBean> learningXps;
    private List<String> qualifications;
    private int isExclCoop;
    private String example;
    /**
     * Null when the reply omits commentScore, even though the floats inside it would default to 0.
     */
    private CommentScoreBean commentScore;
    private int orderStatus;
    private int remind_status;
    /**
     * A concrete ArrayList, so it can be handed to APIs that need that type; null when the reply
     * omits tradeInfo.
     */
    private ArrayList<TradeInfoBean> tradeInfo;

    public int getAnswerCount() {
        return answerCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public CommentScoreBean getCommentScore() {
        return commentScore;
    }

    public String getExample() {
        return example;
    }

    public IntroBean getIntro() {
        return intro;
    }

    public int getIsExclCoop() {
        return isExclCoop;
    }

    public List<LearningXpsBean> getLearningXps() {
        return learningXps;
    }

    public String getMasterAccid() {
        return masterAccid;
    }

    public long getMasterId() {
        return masterId;
    }

    public String getName() {
        return name;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public List<String> getQualifications() {
        return qualifications;
    }

    public int getRemind_status() {
        return remind_status;
    }

    public int getSex() {
        return sex;
    }

    public List<String> getStrongFields() {
        return strongFields;
    }

    public ArrayList<TradeInfoBean> getTradeInfo() {
        return tradeInfo;
    }

    public static class IntroBean {
        private String desc;
        private List<String> photos;

        public String getDesc() {
            return desc;
        }

        public List<String> getPhotos() {
            return photos;
        }
    }

    /**
     * One step of the master's learning, drawn on the timeline: title beside the dot (e.g. the
     * years), content below it.
     */
    public static class LearningXpsBean implements AxisData {
        private String title;
        private String content;

        @Override
        public CharSequence getContent() {
            // Returns "" instead of null, so AxisData consumers can lay out the text without a
            // null check. The return type widens to CharSequence as the interface declares it.
            return content == null ? "" : content;
        }

        @Override
        public String getTitle() {
            // Follows the same null-to-empty rule as getContent, so neither side of a timeline
            // entry is ever null.
            return title == null ? "" : title;
        }
    }

    /**
     * Average ratings out of 5; 0 means not rated yet.
     */
    public static class CommentScoreBean {
        /**
         * Floats, so averages such as 4.7 keep their fraction; each reads 0.0 when the reply
         * leaves it out.
         */
        private float ansQuality;
        private float serviceAttitude;
        private float ansSpeed;

        public float getAnsQuality() {
            return ansQuality;
        }

        public float getAnsSpeed() {
            return ansSpeed;
        }

        public float getServiceAttitude() {
            return serviceAttitude;
        }
    }

    /**
     * One service the master sells: its name (type), id (typeId), price and the trade item to
     * order. Parcelable, since it travels to the type dialog and the order page. choose is the
     * dialog's selection flag, not read from JSON; it travels with the parcel.
     */
    public static class TradeInfoBean implements Parcelable {
        private String type;
        private int typeId;
        private int price;
        private long itemId;
        /**
         * Not part of the JSON, so it is false after parsing; the parcel carries it, so a
         * selection survives the trip to another screen.
         */
        private boolean choose;

        /**
         * A public no-arg constructor beside the Parcel one, so the bean can also be created
         * empty.
         */
        public TradeInfoBean() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: type, typeId, price,
         * itemId, choose. Changing one side without the other shifts every later value, e.g. price
         * would be read from where typeId was written.
         */
        protected TradeInfoBean(Parcel in) {
            type = in.readString();
            typeId = in.readInt();
            price = in.readInt();
            itemId = in.readLong();
            // The boolean travels as one byte; any nonzero byte reads back as true, which matches
            // the 1 written for true.
            choose = in.readByte() != 0;
        }

        /**
         * Android needs this public static field named CREATOR to rebuild the bean from a Parcel;
         * createFromParcel delegates to the protected constructor.
         */
        public static final Creator<TradeInfoBean> CREATOR = new Creator<TradeInfoBean>() {
            @Override
            public TradeInfoBean createFromParcel(Parcel in) {
                return new TradeInfoBean(in);
            }

            @Override
            public TradeInfoBean[] newArray(int size) {
                // Allocates an empty array of the requested size, for the framework to fill.
                return new TradeInfoBean[size];
            }
        };

        public long getItemId() {
            return itemId;
        }

        public int getPrice() {
            return price;
        }

        public String getType() {
            return type;
        }

        public int getTypeId() {
            return typeId;
        }

        public boolean isChoose() {
            return choose;
        }

        /**
         * The only setter in the bean; choose is the one value meant to change after parsing.
         */
        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the bean holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor; a null type is written as null, and
            // readString returns null for it.
            dest.writeString(type);
            dest.writeInt(typeId);
            dest.writeInt(price);
            dest.writeLong(itemId);
            dest.writeByte((byte) (choose ? 1 : 0));
        }
    }
}
