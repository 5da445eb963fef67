/*
 * Drives a team chat message list. It loads a session's status, then fills a RecyclerView from one
 * of two sources: paged server history when the session is finished, or local IM history when it
 * is still open. It keeps the list in sync with new, removed and status-changed messages. Server
 * records become list items through buildHistoryItem and IM messages through toItemBean; both map
 * message kinds to the adapter's integer item types. Pulling to the top fires the up-fetch
 * listener, which reads loadingHistory to pick a source, and showSession and the history loader
 * callback prepend older items and switch further fetching on or off. The page counter, reload
 * flag and scroll target are shared by the up-fetch listener, showSession and clearSession, so
 * they have to change together.
 */
package cn.lannenia.calculate.main.message.team;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;

import rx.Observer;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.main.message.attachment.BaseAttachment;
import cn.lannenia.calculate.main.message.attachment.AudioAttachment2;
import cn.lannenia.calculate.main.message.attachment.ImageAttachment;
import cn.lannenia.calculate.main.message.attachment.MessageHistoryLoader;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;
import cn.lannenia.calculate.main.message.attachment.OrderInfoAttachment;
import cn.lannenia.calculate.main.message.view.SessionCallback;
import cn.lannenia.calculate.main.message.session.SessionParams;
import cn.lannenia.calculate.main.message.presenter.SessionPresenter;
import cn.lannenia.calculate.main.message.provider.ItemChildListener;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.model.bean.message.SessionBean;
import cn.lannenia.calculate.model.bean.message.SessionStatusBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TeamMessagePresenter
        implements SessionCallback, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Set on the first server page in showSession; buildHistoryItem reads these two to fill the
     * sender's uid, avatar and name, so later pages depend on the first page having been shown.
     */
    private SessionBean.MasterInfoBean masterInfo;
    private SessionBean.UserInfoBean userInfo;
    private RecyclerView recyclerView;
    private MessageTeamAdapter adapter;
    protected SessionParams params;
    private SessionPresenter sessionPresenter;
    protected Handler handler;
    protected View rootView;
    /**
     * Used only by the local history path: the first batch from MessageHistoryLoader replaces the
     * list, and every later batch is prepended. showSession takes its own firstLoad parameter,
     * which hides this field.
     */
    private boolean firstLoad = true;
    /**
     * True while the list is fed by MessageHistoryLoader, false while it is fed by server pages;
     * the up-fetch listener branches on it.
     */
    private boolean loadingHistory = false;
    private MessageHistoryLoader historyLoader;
    /**
     * Number of the last server page requested, 1-based. It is incremented on up-fetch,
     * decremented by clearSession on failure, and recomputed after refresh().
     */
    private int pageIndex = 1;
    /**
     * Set by refresh() so that the next up-fetch reloads everything shown so far in one request
     * instead of asking for the next page.
     */
    private boolean needReload;
    private final int pageSize = 20;
    /**
     * Image sources (local path or URL), without duplicates, in the order they were first met
     * while building items; exposed through getImagePaths.
     */
    private ArrayList<String> imagePaths;
    /**
     * Adapter data index to scroll to after a full reload; -1 means scroll to the newest message
     * instead.
     */
    private int scrollTarget = -1;

    public TeamMessagePresenter(SessionParams params, View rootView) {
        this.params = params;
        this.rootView = rootView;
        // The Handler is bound to the looper of the constructing thread, so scrollToBottomDelayed
        // runs its scroll there.
        handler = new Handler();
        initViews();
    }

    private void initViews() {
        imagePaths = new ArrayList<>();
        sessionPresenter = new SessionPresenter(params.activity, this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so that notifyItemChanged from status updates redraws a
        // row in place, without a cross-fade.
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(params.activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MessageTeamAdapter();
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        // Up-fetch stays off until a loaded page or history batch reports whether older messages
        // exist.
        adapter.setUpFetchEnable(false);
        adapter.setUpFetchListener(new BaseQuickAdapter.UpFetchListener() {
            @Override
            public void onUpFetch() {
                // Marks the fetch as running; showSession, the history callback or clearSession
                // must clear it, or no further up-fetch fires.
                adapter.setUpFetching(true);
                if (loadingHistory) {
                    historyLoader.loadMore();
                } else {
                    if (needReload) {
                        // Works out how many pages cover the items already shown and requests them
                        // all as one page. Example with 45 items: pageIndex = 45/20+1 = 3, the
                        // request asks for page 1 of size 60, and scrollTarget = 60-45 = 15.
                        pageIndex = adapter.getData().size() / pageSize + 1;
                        sessionPresenter.loadSessionMessages(
                                params.teamId, 1, pageIndex * pageSize);
                        scrollTarget = pageIndex * pageSize - adapter.getData().size();
                        needReload = false;
                    } else {
                        // Normal paging asks for the next page of 20. The pre-increment means a
                        // failed request must be rolled back, which clearSession does.
                        sessionPresenter.loadSessionMessages(params.teamId,
                                ++pageIndex, pageSize);
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Both dragging and settling count as scrolling, so the callback can fire several
                // times for one gesture.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    params.callback.onMessageListScroll();
                }
            }
        });
        if (!TextUtils.isEmpty(params.teamId)) {
            // onNext only stores the status, and onCompleted acts on it. If the stream completes
            // without a value, nothing is loaded; if it errors, the screen closes.
            sessionPresenter.loadSessionStatus(params.teamId, new Observer<SessionStatusBean>() {
                SessionStatusBean status;

                public void setStatus(SessionStatusBean status) { this.status = status; }
                @Override
                public void onCompleted() {
                    if (status != null) {
                        // Finished sessions are read from the server in pages; open ones need the
                        // team's server extension first, and then local IM history.
                        if (status.isFinished()) {
                            //已经完结
                            loadMessages(true);
                        } else {
                            //未完结
                            MessageUtils.queryTeam(params.teamId, new MessageUtils.TeamCallback() {
                                @Override
                                public void onTeamError() {
                                    params.activity.finish();
                                }

                                @Override
                                public void onTeamLoaded(Team team) {
                                    try {
                                        String extServer = team.getExtServer();
                                        // Any parse failure of the extension JSON falls into the
                                        // catch below and closes the activity. Missing keys fall
                                        // back to 0 or the empty string.
                                        JSONObject ob = new JSONObject(extServer);
                                        long master_id = ob.optLong("master_id", 0);
                                        String order_id = ob.optString("order_id", "");
                                        String service_type = ob.optString("service_type", "");
                                        int service_type_id = ob.optInt("service_type_id", 0);
                                        long order_time = ob.optLong("order_time", 0);
                                        String master_nick = ob.optString("master_nick", "");
                                        String user_nick = ob.optString("user_nick", "");
                                        // The title shows the other party: if the signed-in uid
                                        // equals master_id the user's nickname is used, otherwise
                                        // the master's.
                                        String userName = master_id == UserManager.getInstance(params.activity).getUid() ? user_nick : master_nick;
                                        params.callback.onSessionUpdate(order_id, master_id, userName, service_type,
                                                service_type_id, order_time);
                                        loadMessages(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        params.activity.finish();
                                    }
                                }
                            });
                        }
                    }
                }
                @Override
                public void onError(Throwable throwable) {
                    params.activity.finish();
                }
                @Override
                public void onNext(SessionStatusBean sessionStatusBean) {
                    setStatus(sessionStatusBean);
                }
            });
        }
    }

    public void refresh() {
        // Returns to server paging with the reload flag set, so the next pull to the top rebuilds
        // the whole shown range through the needReload branch.
        adapter.setEditable(true);
        needReload = true;
        loadingHistory = false;
    }

    public void setHost(SessionParams params) {
        this.params = params;
    }

    @Override
    public void showSession(SessionBean data, boolean firstLoad) {
        List<MessageTeamItemBean> datas = new ArrayList<>();
        if (firstLoad) {
            // These must be stored before the loop below, because buildHistoryItem reads them for
            // every record.
            masterInfo = data.getMaster_info();
            userInfo = data.getUser_info();
            String userName = masterInfo.getUid() == UserManager.getInstance(params.activity).getUid() ? userInfo.getName() : masterInfo.getName();
            params.callback.onSessionUpdate(data.getOrder_id() + "", masterInfo.getUid(), userName,
                    data.getService_type(), data.getService_type_id(), 0);
            for (SessionBean.MessagesBean.ContentBean entityMessage : data.getMessages().getContent()) {
                MessageTeamItemBean item = buildHistoryItem(entityMessage, data.getOrder_id() + "", data.getTeam_id() + "");
                if (datas.size() != 0) {
                    MessageTeamItemBean lastdata = datas.get(datas.size() - 1);
                    // A time header is shown when a message comes more than 600000 ms (10 minutes)
                    // after the previous one in the same batch. Example: stamps 0 and 660000 give
                    // a gap of 660000, so the second item shows its time. The first item of each
                    // batch always shows it.
                    if (item.createTime -lastdata.createTime > 1000 * 60 * 10)
                        item.showTime = true;
                } else {
                    item.showTime = true;
                }
                datas.add(item);
            }
            adapter.setNewData(datas);
            // A reload started by onUpFetch also comes back here, so the fetch is marked done.
            adapter.setUpFetching(false);
            if (scrollTarget != -1) {
                // Continuing the refresh example, scrollTarget 15 scrolls to index 14. Header
                // count is not added here, unlike scrollToLatest.
                scrollTo(scrollTarget - 1);
                scrollTarget = -1;
            } else {
                scrollToLatest();
            }
        } else {
            for (SessionBean.MessagesBean.ContentBean entityMessage : data.getMessages().getContent()) {
                MessageTeamItemBean item = buildHistoryItem(entityMessage, data.getOrder_id() + "", data.getTeam_id() + "");
                if (datas.size() != 0) {
                    MessageTeamItemBean lastdata = datas.get(datas.size() - 1);
                    if (item.createTime - lastdata.createTime > 1000 * 60 * 10)
                        item.showTime = true;
                } else {
                    item.showTime = true;
                }
                datas.add(item);
            }
            adapter.setUpFetching(false);
            // Older messages go in at index 0, so items already on screen keep their order below
            // them.
            adapter.addData(0, datas);
        }
        // Further up-fetch is allowed only while the returned page is below the total page count;
        // for example page 3 of 3 stops it.
        adapter.setUpFetchEnable(data.getMessages().getPage_index() < data.getMessages().getTotal_page());
    }

    /**
     * Maps one server record to a list item. Record type 0 is the user and 1 is the master; any
     * other value leaves sender fields empty. Item types used: 1 text, 2 image, 3 audio, 4 order
     * info, 5 to 8 the other custom events, 0 anything unknown.
     */
    private MessageTeamItemBean buildHistoryItem(SessionBean.MessagesBean.ContentBean entityMessage, String orderId, String teamId) {
        MessageTeamItemBean item = new MessageTeamItemBean();
        try {
            int origin = entityMessage.getType();
            if (origin == 0) {
                item.uid = userInfo.getUid() + "";
                item.avatar = userInfo.getAvatar();
                item.name = userInfo.getName();
            } else if (origin == 1) {
                item.uid = masterInfo.getUid() + "";
                item.avatar = masterInfo.getAvatar();
                item.name = masterInfo.getName();
            }
            item.team_id = teamId;
            item.order_id = orderId;
            item.createTime = entityMessage.getTimestamp();
            // A null msg_type throws here and is caught below, which makes the item type 0.
            if (entityMessage.getMsg_type().equals("TEXT")) {
                //文本
                item.type = 1;
                item.content = entityMessage.getBody();
            } else if (entityMessage.getMsg_type().equals("CUSTOM")) {
                // A failure in this inner block is only logged, so the item keeps whatever fields
                // were set before the failure.
                try {
                    String bodys = entityMessage.getBody();
                    JSONObject object = new JSONObject(bodys);
                    String msgtype = object.optString("MsgType");
                    if (msgtype.equals("OrderInfo")) {
                        item.type = 4;
                        JSONObject data = object.optJSONObject("MsgData");
                        item.order_time = data.optString("order_time");
                        item.service_type = data.optString("service_type");
                        item.real_name = data.optString("real_name");
                        item.sex = data.optInt("sex");
                        item.birth = data.optString("birth_date");
                    } else if (msgtype.equals("CompleteInfo")) {
                        item.type = 5;
                    } else if (msgtype.equals("MasterApplyEnd")) {
                        item.type = 6;
                    } else if (msgtype.equals("MasterRefundEnd")) {
                        item.type = 7;
                    } else if (msgtype.equals("SessionEnd")) {
                        item.type = 8;
                    } else if (msgtype.equals("Image")) {
                        item.type = 2;
                        JSONObject data = object.optJSONObject("MsgData");
                        String localpath = data.optString("path");
                        String url = data.optString("image_url");
                        item.image_width = data.optInt("image_width", 0);
                        item.image_height = data.optInt("image_height", 0);
                        // A local file is preferred when its path is set and the file still
                        // exists; otherwise the remote URL is shown.
                        if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {
                            item.content = localpath;
                        } else {
                            item.content = url;
                        }
                        if (!imagePaths.contains(item.content)) {
                            imagePaths.add(item.content);
                        }
                    } else if (msgtype.equals("Audio")) {
                        item.type = 3;
                        JSONObject data = object.optJSONObject("MsgData");
                        String localpath = data.optString("path");
                        String url = data.optString("audio_url");
                        if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {
                            item.content = localpath;
                        } else {
                            item.content =  url;
                        }
                        item.duration = data.optLong("duration");
                        // Audio items also get an IMMessage built from the record, so audio
                        // playback can use the same message object as live messages.
                        item.message = buildAudioMessage(url, localpath, item.duration);
                    } else {
                        item.type = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                item.type = 0;
            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            item.type = 0;
        }
        return item;
    }

    public void appendMessage(IMMessage message) {
        // The item gets no time header, and the list always scrolls to the newest message,
        // whatever the current scroll position.
        adapter.addData(toItemBean(message));
        scrollToLatest();
    }

    public void removeMessage(String uuid) {
        // A linear scan by uuid that changes only the first match; if nothing matches, the list is
        // left as it is.
        for (int i = 0; i < adapter.getData().size(); i++) {
            MessageTeamItemBean data = adapter.getData().get(i);
            if (data.uuid.equals(uuid)) {
                adapter.remove(i);
                return;
            }
        }
    }

    public void updateMessageStatus(String uuid, MsgStatusEnum statusEnum) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            MessageTeamItemBean data = adapter.getData().get(i);
            if (data.uuid.equals(uuid)) {
                data.status = statusEnum;
                refreshItem(i);
                return;
            }
        }
    }

    public void appendMessages(List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<MessageTeamItemBean> datas = new ArrayList<>();
        // The bottom check is taken before adding, because new rows would move the end of the list
        // past the visible range.
        boolean nearBottom = isNearBottom();
        for (IMMessage msg : messages) {
            // Messages from other sessions in the same batch are dropped.
            if (msg.getSessionId().equals(params.teamId)) {
                datas.add(toItemBean(msg));
            }
        }
        if (datas.size() > 0) {
            adapter.addData(datas);
        }
        if (nearBottom) {
            scrollToLatest();
        }
    }

    private IMMessage buildAudioMessage(String url, String localPath, long duration) {
        AudioAttachment2 audioAttachment = new AudioAttachment2();
        audioAttachment.setAudioUrl(url);
        audioAttachment.setPath(localPath);
        audioAttachment.setDuration(duration);

        // Wraps the attachment as an order message for this team and order, with "语音" as its text.
        return MessageUtils.createOrderMessage(params.activity, params.teamId, params.orderId, "语音", audioAttachment);
    }

    public void loadMessages(boolean fromServer) {
        // Items can be edited only when the list comes from the server; the local history path
        // turns editing off.
        adapter.setEditable(fromServer);
        if (fromServer) {
            //从服务器拉取消息
            loadingHistory = false;
            pageIndex = 1;
            // Server loading always restarts at page 1 of 20 and tells the callback that the
            // session is finished.
            sessionPresenter.loadSessionMessages(params.teamId, pageIndex, pageSize);
            params.callback.onSessionFinished();
        } else {
            //从 MessageHistoryLoader 加载本地消息
            loadingHistory = true;
            // Each call creates a new loader; the up-fetch listener then calls loadMore on this
            // instance. Failures are ignored, so the list just stays as it is.
            historyLoader = new MessageHistoryLoader(false, params.teamId,
                    new MessageHistoryLoader.LoadCallback() {
                        @Override
                        public void onFailed(int code) {
                        }

                        @Override
                        public void onMessages(List<IMMessage> messages, boolean done) {
                            List<MessageTeamItemBean> datas = new ArrayList<>();
                            if (firstLoad) {
                                for (IMMessage msg : messages) {
                                    MessageTeamItemBean item = toItemBean(msg);
                                    if (datas.size() != 0) {
                                        MessageTeamItemBean lastdata = datas.get(datas.size() - 1);
                                        if (item.createTime - lastdata.createTime > 1000 * 60 * 10)
                                            item.showTime = true;
                                    } else {
                                        item.showTime = true;
                                    }
                                    datas.add(item);
                                }
                                adapter.setNewData(datas);
                                firstLoad = false;
                                scrollToLatest();
                            } else {
                                // Later batches are older messages. The fetch flag is cleared, and
                                // the batch is prepended so the existing items stay below it.
                                adapter.setUpFetching(false);
                                for (IMMessage msg : messages) {
                                    MessageTeamItemBean item = toItemBean(msg);
                                    if (datas.size() != 0) {
                                        MessageTeamItemBean lastdata = datas.get(datas.size() - 1);
                                        if (item.createTime - lastdata.createTime > 1000 * 60 * 10)
                                            item.showTime = true;
                                    } else {
                                        item.showTime = true;
                                    }
                                    datas.add(item);
                                }
                                adapter.addData(0, datas);
                            }
                            // The loader's done flag turns further up-fetch off.
                            adapter.setUpFetchEnable(!done);
                        }
                    });
        }
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    private void refreshItem(final int position) {
        // Posted to the UI thread because status updates may come from another thread; a negative
        // position is skipped.
        params.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position < 0) return;
                adapter.notifyItemChanged(position);
            }
        });
    }

    public void refreshMessageStatus(IMMessage msg) {
        // Same uuid scan as updateMessageStatus, taking the status from the message itself.
        for (int i = 0; i < adapter.getData().size(); i++) {
            MessageTeamItemBean data = adapter.getData().get(i);
            if (data.uuid.equals(msg.getUuid())) {
                data.status = msg.getStatus();
                refreshItem(i);
                return;
            }
        }
    }

    /**
     * Maps an IM message to a list item. Sender fields come from the remote extension's "info" map
     * (keys uid, avatar, nk_name) and order_id from its top level. Any exception, including a
     * missing extension, makes the item type 0 and keeps the fields set so far.
     */
    private MessageTeamItemBean toItemBean(IMMessage msg) {
        MessageTeamItemBean item = new MessageTeamItemBean();
        try {
            item.message = msg;
            HashMap<String, Object> ext = (HashMap<String, Object>) msg.getRemoteExtension();
            HashMap<String, String> info = (HashMap<String, String>) ext.get("info");
            item.uid = info.get("uid");
            item.avatar = info.get("avatar");
            item.name = info.get("nk_name");
            item.order_id = (String) ext.get("order_id");
            item.uuid = msg.getUuid();
            item.status = msg.getStatus();
            item.createTime = msg.getTime();
            item.team_id =  msg.getSessionId();
            if (msg.getMsgType() == MsgTypeEnum.text) {
                item.type = 1;
                item.content = msg.getContent();
            } else if (msg.getMsgType() == MsgTypeEnum.custom) {
                // Custom messages are read through the attachment's type string; the same type
                // codes are used as in buildHistoryItem.
                BaseAttachment baseAttachment = (BaseAttachment) msg.getAttachment();
                if (baseAttachment != null) {
                    if (TextUtils.equals(baseAttachment.getType(), "OrderInfo")) {
                        OrderInfoAttachment orderInfoAttachment = (OrderInfoAttachment) baseAttachment;
                        item.type = 4;
                        item.order_time = orderInfoAttachment.getOrderTime();
                        item.service_type = orderInfoAttachment.getServiceType();
                        item.real_name = orderInfoAttachment.getRealName();
                        item.sex = orderInfoAttachment.getSex();
                        item.birth = orderInfoAttachment.getBirthDate();
                    } else if (TextUtils.equals(baseAttachment.getType(), "CompleteInfo")) {
                        item.type = 5;
                    } else if (TextUtils.equals(baseAttachment.getType(), "MasterApplyEnd")) {
                        item.type = 6;
                    } else if (TextUtils.equals(baseAttachment.getType(), "MasterRefundEnd")) {
                        item.type = 7;
                    } else if (TextUtils.equals(baseAttachment.getType(), "SessionEnd")) {
                        item.type = 8;
                    } else if (TextUtils.equals(baseAttachment.getType(), "Image")) {
                        ImageAttachment attachment = (ImageAttachment) baseAttachment;
                        item.type = 2;
                        if (!TextUtils.isEmpty(attachment.getPath())
                                && new File(attachment.getPath()).exists()) {
                            item.content = attachment.getPath();
                        } else {
                            item.content = attachment.getImageUrl();
                        }
                        item.image_width = attachment.getWidth();
                        item.image_height = attachment.getHeight();

                        if (!imagePaths.contains(item.content)) {
                            imagePaths.add(item.content);
                        }
                        // An image with no remote URL has not been uploaded yet, so its status is
                        // forced to sending, whatever the message reports.
                        if (!TextUtils.isEmpty(attachment.getImageUrl())) {
                            return item;
                        } else {
                            //尚未上传，显示为发送中
                            item.status = MsgStatusEnum.sending;
                            return item;
                        }
                    } else if (TextUtils.equals(baseAttachment.getType(), "Audio")) {
                        //语音 Audio
                        AudioAttachment2 attachment = (AudioAttachment2) baseAttachment;
                        item.type = 3;
                        item.duration = attachment.getDuration();
                        if (!TextUtils.isEmpty(attachment.getPath())
                                && new File(attachment.getPath()).exists()) {
                            item.content = attachment.getPath();
                        }else {
                            item.content = attachment.getAudioUrl();
                        }
                        if (!TextUtils.isEmpty(attachment.getAudioUrl())) {
                            return item;
                        } else {
                            //尚未上传，显示为发送中
                            item.status = MsgStatusEnum.sending;
                            return item;
                        }
                    } else {
                        item.type = 0;
                    }
                }
            } else {
                item.type = 0;
            }
        } catch (Exception e) {
            item.type = 0;
        }
        return item;
    }

    private void scrollTo(int position) {
        recyclerView.scrollToPosition(position);
    }

    private void scrollToLatest() {
        // Adapter positions include header views, so the last message is at header count + data
        // size - 1. Example: 1 header and 10 items gives position 10.
        scrollTo(adapter.getHeaderLayoutCount() + adapter.getData().size() - 1);
    }

    private boolean isNearBottom() {
        // True when the last visible position reaches the second-to-last row, counting headers and
        // footers. Example: no headers or footers and 30 items gives a threshold of 28, so
        // positions 28 and 29 count as near the bottom.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()
                >= adapter.getHeaderLayoutCount() + adapter.getData().size() +
                adapter.getFooterLayoutCount() - 2;
    }

    public void scrollToBottomDelayed() {
        // The 200 ms delay lets pending layout changes finish before scrolling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToLatest();
            }
        }, 200);
    }

    @Override
    public void clearSession() {
        // Treated as a failed page load. After paging past page 1 it rolls back the page counter;
        // on page 1 there is nothing to show, so the screen closes.
        if (pageIndex > 1) {
            pageIndex -= 1;
            // A failed older page ends its fetch, so the user can pull again.
            adapter.setUpFetching(false);
        } else if (pageIndex == 1) {
            params.activity.finish();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter instanceof MessageTeamAdapter) {
            // The click is routed to the provider registered for the item's view type, and only
            // providers that implement ItemChildListener receive it.
            ProviderDelegate delegate = ((MessageTeamAdapter) adapter).getProviderDelegate();
            MessageTeamItemBean data = (MessageTeamItemBean) adapter.getItem(position);
            int type = ((MessageTeamAdapter) adapter).getViewType(data);
            BaseItemProvider provider = delegate.getItemProviders().get(type);
            if (provider instanceof ItemChildListener) {
                ((ItemChildListener) provider).onItemChildClick(data, view, position);
            }
        }
    }
}
