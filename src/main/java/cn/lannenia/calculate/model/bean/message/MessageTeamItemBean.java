/*
 * Mutable chat-list item pairing an NIM IMMessage with the fields shown for it. String fields
 * start as empty strings rather than null and type starts at -1, while duration and the image
 * sizes start at 0 and status starts as null.
 */
package cn.lannenia.calculate.model.bean.message;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

// 自定义消息体
public class MessageTeamItemBean {
    public boolean showTime = false;
    public IMMessage message;
    public String uuid = "";
    public String uid = "";
    public String name = "";
    public String avatar = "";
    public long createTime = 0;
    public String content = "";
    public String team_id = "";
    public int type = -1;
    public String order_id = "";
    public String order_time = "";
    public String service_type = "";
    public String real_name = "";
    public int sex = 0;
    public String birth = "";

    public long duration;
    public int image_width;
    public int image_height;
    public MsgStatusEnum status;
}
