/*
 * Walks a team session's messages backwards through MsgService. anchor starts as an empty message
 * at time 0. Each loadMore asks for up to LOAD_COUNT messages older than anchor, then moves anchor
 * to the oldest message returned, so the next call continues from there. Results and failures
 * reach the LoadCallback from the SDK's callback.
 */
package cn.lannenia.calculate.main.message.attachment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Pages a team's IM history backwards, newest batch first. The first batch is loaded as soon as the
 * loader is made; each loadMore() brings the batch before the oldest one so far. Every batch comes
 * in ascending time order.
 */
public class MessageHistoryLoader {

    public interface LoadCallback {
        void onFailed(int code);

        /**
         * done: no older messages remain.
         */
        void onMessages(List<IMMessage> messages, boolean done);
    }

    /**
     * Batch size; a batch shorter than this is taken to mean the history is used up.
     */
    private static final int LOAD_COUNT = 20;

    private final LoadCallback callback;
    /**
     * The oldest message loaded so far; at first an empty one of time 0, which stands for the newest
     * end of the history.
     */
    private IMMessage anchor;

    /**
     * remote: read the IM server's history rather than the messages kept on the device. The IM
     * client here keeps every message of the session on the device, so both read that store.
     */
    public MessageHistoryLoader(boolean remote, String teamId, LoadCallback callback) {
        this.callback = callback;
        this.anchor = MessageBuilder.createEmptyMessage(teamId, SessionTypeEnum.Team, 0);
        // callback and anchor are assigned first because loadMore reads both.
        loadMore();
    }

    /**
     * Call again only after onMessages: anchor moves only when a batch arrives, so an earlier call
     * repeats the same query.
     */
    public void loadMore() {
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, LOAD_COUNT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        // A null list also counts as failure, passing on whatever code the SDK
                        // gave.
                        if (code != ResponseCode.RES_SUCCESS || messages == null) {
                            callback.onFailed(code);
                            return;
                        }
                        if (!messages.isEmpty()) {
                            // Batches are ascending, so element 0 is the oldest and becomes the
                            // point the next page starts before.
                            anchor = messages.get(0);
                        }
                        // For example, 20 returned means more may remain and 7 means done; when
                        // the total is a multiple of 20, one last call returns an empty list with
                        // done true.
                        callback.onMessages(messages, messages.size() < LOAD_COUNT);
                    }
                });
    }
}
