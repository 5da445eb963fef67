/*
 * Connects the chat screens to the IM SDK. The create methods build a team custom message or a
 * text message and attach the extension from createExtension. sendMessage hands a message to
 * MsgService and, for new messages, posts it on EventBus. queryTeam and getRecentSummary wrap the
 * team lookup and the message centre's one-line summary. The user data in the extension is read
 * from UserManager when the message is built, not when it is sent.
 */
package cn.lannenia.calculate.main.message.attachment;

import android.content.Context;
import android.text.TextUtils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.IMMessageHolder;
import cn.lannenia.calculate.util.ChatTextUtil;
import cn.lannenia.calculate.util.UserManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Builds, sends and summarises the chat's IM messages. Every message built here carries the remote
 * extension {"order_id": orderId, "info": {"uid", "avatar", "nk_name"}} of the current user, which
 * the chat list reads back to show the sender.
 */
public class MessageUtils {

    /**
     * Failure codes and exceptions both end in onTeamError, so the caller cannot tell them apart.
     */
    public interface TeamCallback {
        void onTeamLoaded(Team team);

        void onTeamError();
    }

    /**
     * A custom message of the team carrying the attachment; pushText ("订单信息", "图片", "语音", ...)
     * is its summary.
     */
    public static IMMessage createOrderMessage(Context context, String teamId, String orderId, String pushText,
                                               MsgAttachment attachment) {
        IMMessage message = MessageBuilder.createCustomMessage(teamId, SessionTypeEnum.Team, pushText, attachment);
        // The extension is attached at build time, so it carries the user's avatar and nickname as
        // they were then.
        message.setRemoteExtension(createExtension(context, orderId));
        return message;
    }

    public static IMMessage createTextMessage(Context context, String teamId, String orderId, String text,
                                              SessionTypeEnum sessionType) {
        // Unlike createOrderMessage, which always uses a team session, the caller picks the
        // session type here.
        IMMessage message = MessageBuilder.createTextMessage(teamId, sessionType, text);
        message.setRemoteExtension(createExtension(context, orderId));
        return message;
    }

    private static HashMap<String, Object> createExtension(Context context, String orderId) {
        UserManager user = UserManager.getInstance(context);
        HashMap<String, String> info = new HashMap<>();
        // uid is turned into a string, so all three info values are strings for the reader.
        info.put("uid", String.valueOf(user.getUid()));
        info.put("avatar", user.getAvatar());
        info.put("nk_name", user.getNickName());
        HashMap<String, Object> extension = new HashMap<>();
        extension.put("order_id", orderId);
        extension.put("info", info);
        return extension;
    }

    /**
     * Sends the message; a text message with nothing but blanks is not sent and gives false. A new
     * message (not a resend) is also posted as an IMMessageHolder, which adds it to the chat list;
     * a resent one is already listed.
     */
    public static boolean sendMessage(IMMessage message, boolean resend) {
        if (message == null) {
            return false;
        }
        // Only text messages are checked for blank content; custom messages are sent whatever
        // their content.
        if (message.getMsgType() == MsgTypeEnum.text && TextUtils.isEmpty(ChatTextUtil.trimText(message.getContent()))) {
            return false;
        }
        // No callback is set on this call, so true means the message was handed to the SDK, not
        // that it was delivered.
        NIMClient.getService(MsgService.class).sendMessage(message, resend);
        if (!resend) {
            // The post follows the hand-off at once, so the chat list shows the message before any
            // delivery result.
            EventBus.getDefault().post(new IMMessageHolder(message));
        }
        return true;
    }

    public static void queryTeam(String teamId, final TeamCallback callback) {
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                callback.onTeamLoaded(team);
            }

            @Override
            public void onFailed(int code) {
                callback.onTeamError();
            }

            @Override
            public void onException(Throwable exception) {
                callback.onTeamError();
            }
        });
    }

    /**
     * One line for the session's last message in the message centre: the text of a text message,
     * a tag for a picture or a voice message, and the summary of any other custom message.
     */
    public static String getRecentSummary(Context context, RecentContact contact) {
        // Text messages show their content as it is; every other type falls through to the
        // attachment checks.
        if (contact.getMsgType() == MsgTypeEnum.text) {
            return contact.getContent();
        }
        MsgAttachment attachment = contact.getAttachment();
        if (attachment instanceof ImageAttachment) {
            return context.getString(R.string.msg_summary_image);
        }
        if (attachment instanceof AudioAttachment2) {
            return context.getString(R.string.msg_summary_audio);
        }
        // Other custom messages show their content inside msg_summary_custom; with no content, the
        // fixed msg_summary_unknown text is used.
        if (!TextUtils.isEmpty(contact.getContent())) {
            return context.getString(R.string.msg_summary_custom, contact.getContent());
        }
        return context.getString(R.string.msg_summary_unknown);
    }
}
