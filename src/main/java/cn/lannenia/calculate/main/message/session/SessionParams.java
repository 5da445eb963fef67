/*
 * Bundles the host Activity, team id, listener and order details for a chat session. The
 * constructor fixes sessionType to Team; the order fields keep null or 0 until they are set
 * through the public fields.
 */
package cn.lannenia.calculate.main.message.session;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 会话参数
 */
public class SessionParams {

    public Activity activity;

    public String teamId;

    public SessionTypeEnum sessionType;

    public SessionListener callback;

    public long orderTime;

    public String orderId;

    public String serviceType;

    public int serviceTypeId;

    public long masterId;

    public SessionParams(Activity activity, String teamId, SessionListener callback) {
        this.activity = activity;
        this.teamId = teamId;
        this.sessionType = SessionTypeEnum.Team;
        this.callback = callback;
    }
}
