/*
 * Runs one team chat screen tied to an order: it resolves or opens the team session, shows and
 * sends messages, and tears everything down on close. onCreate reads the intent ids and builds the
 * input bar and message presenter around one shared SessionParams; when no team id is given,
 * openSession asks the server for one and then reports the session details through
 * onSessionUpdate. Received messages, status changes and team removal arrive through the chat SDK
 * observers. Image and audio messages posted on the EventBus are uploaded first and re-sent with
 * their remote URL. The local uuidMap and StateHolder events link each upload result back to its
 * placeholder message.
 */
package cn.lannenia.calculate.main.message;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.common.network.callback.ResponseCallback;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.ChatClosedEvent;
import cn.lannenia.calculate.event.FlagHolder;
import cn.lannenia.calculate.event.IMMessageBox;
import cn.lannenia.calculate.event.IMMessageHolder;
import cn.lannenia.calculate.event.MessageHolder;
import cn.lannenia.calculate.event.StateHolder;
import cn.lannenia.calculate.event.TextHolder;
import cn.lannenia.calculate.event.UserInfoChangedEvent;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.DateFormatter;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.message.audio.MessageAudioManager;
import cn.lannenia.calculate.main.message.attachment.AudioAttachment2;
import cn.lannenia.calculate.main.message.attachment.BaseAttachment;
import cn.lannenia.calculate.main.message.attachment.ImageAttachment;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;
import cn.lannenia.calculate.main.message.attachment.OrderInfoAttachment;
import cn.lannenia.calculate.main.message.input.MessageInputBar;
import cn.lannenia.calculate.main.message.presenter.SessionPresenter;
import cn.lannenia.calculate.main.message.session.SessionListener;
import cn.lannenia.calculate.main.message.session.SessionParams;
import cn.lannenia.calculate.main.message.team.TeamMessagePresenter;
import cn.lannenia.calculate.main.message.upload.SessionApi;
import cn.lannenia.calculate.model.bean.center.ImageUrlBean;
import cn.lannenia.calculate.model.bean.message.CloseSessionBean;
import cn.lannenia.calculate.model.bean.message.OpenSessionBean;
import cn.lannenia.calculate.view.imageviewer.ImageViewer;
import cn.lannenia.common.statistics.StatisticsConfig;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MessageTeamActivityNew extends BaseActivity
    implements SessionListener {

    @BindView(R.id.messageActivityLayout)
    LinearLayout messageActivityLayout;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_more)
    TextView tvMore;

    @BindView(R.id.loading)
    LoadingView loading;

    private String       teamId;
    private long         orderId;
    private long         masterId;

    private TeamMessagePresenter messagePresenter;
    private MessageInputBar  inputPanel;
    /**
     * Maps the text of a MessageHolder to that message's uuid; StateHolder events look it up by
     * file path, so an entry is found only when the two strings are equal.
     */
    private Map<String, String> uuidMap;
    private UserManager userInfo;

    private SessionPresenter sessionPresenter;
    /**
     * Shared by the input bar, the message presenter and this activity; the session fields written
     * in onSessionUpdate are read back when sending order info and reporting page views.
     */
    private SessionParams chatParams;

    /**
     * readIntentExtras reads the team, order and master ids back under the same keys.
     */
    public static void start (Context context, String teamId, long masterId, long orderId, String nickName) {
        Intent intent = new Intent(context, MessageTeamActivityNew.class);
        intent.putExtra("team_id", teamId);
        intent.putExtra("order_id", orderId);
        intent.putExtra("nick_name", nickName);
        intent.putExtra("master_id", masterId);
        // Needed because callers may pass a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds an order-info card from the current user's profile and sends it into the team; any
     * exception is printed and the card is not sent.
     */
    private void sendOrderInfo(String orderId, String serviceType, long orderTime) {
        try {
            OrderInfoAttachment attachment = new OrderInfoAttachment();
            attachment.setOrderId(orderId);

            StringBuffer buffer = new StringBuffer();
            String timeStr;
            if (!TextUtils.isEmpty(userInfo.getBirthday())) {
                int calendarType = userInfo.getCalendarType();
                // A calendar type of 0 selects the nongli label; any other value selects the
                // gongli label.
                buffer.append(calendarType == 0 ? getString(R.string.nongli) : getString(R.string.gongli));
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                try {
                    formatter.parse(userInfo.getBirthday());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The fields are read from the formatter's own calendar, which parse fills in,
                // rather than from the returned Date.
                Calendar cd = formatter.getCalendar();
                int year = cd.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so "1990-05-07" gives month 4 + 1 = 5, with year
                // 1990 and day 7.
                int month = cd.get(Calendar.MONTH) + 1;
                int day = cd.get(Calendar.DAY_OF_MONTH);
                int hourIndex = -1;
                // "-1" marks an unknown birth time. Otherwise its first one or two digits are the
                // hour, e.g. "08:30" and "8:30" give 8. A non-numeric start throws, the outer catch
                // swallows it, and no card is sent.
                if (!TextUtils.isEmpty(userInfo.getBirthTime()) && !TextUtils.equals(userInfo.getBirthTime(), "-1")) {
                    hourIndex = Integer.parseInt(userInfo.getBirthTime().replaceFirst("^(\\d{1,2}).*", "$1"));
                }
                buffer.append(" " + CommonUtil.formatBirthday(context, year, month, day, calendarType != 0));
                // Hours from 0 to 23 print as two digits plus the hour suffix; "-1", or an hour
                // such as 25 from "25:00", prints the unknown label instead.
                timeStr = hourIndex >= 0 && hourIndex <= 23 ? " " + CommonUtil.formatTwoDigits(hourIndex) + getString(R.string.shijian_shi) : " " + getString(R.string.unknown);
            } else {
                // No birthday means the buffer is still empty, so the birth date is just the
                // unknown label with no leading space.
                timeStr = getString(R.string.unknown);
            }
            attachment.setBirthDate(buffer.append(timeStr).toString());
            attachment.setRealName(userInfo.getRealName());
            attachment.setServiceType(serviceType);
            // An order time of zero or below gives an empty string.
            attachment.setOrderTime(orderTime > 0 ? DateFormatter.format(orderTime, "yyyy-MM-dd HH:mm") : "");
            attachment.setSex(userInfo.getSex());
            IMMessage message = MessageUtils.createOrderMessage(context, teamId, "" + orderId, "订单信息", attachment);
            MessageUtils.sendMessage(message, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes every batch of received messages straight to the presenter for appending.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            handleMessages(messages);
        }

        private void handleMessages(List<IMMessage> imMessages) {
            messagePresenter.appendMessages(imMessages);
        }
    };

    Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            onTeamRemoved(team);
        }

        public void onTeamRemoved(Team team) {
            // Only removal of the team shown here hides the input bar and refreshes the list.
            if (team.getId().equals(teamId)) {
                inputPanel.hideInputBar();
                messagePresenter.refresh();
            }
        }
    };

    private  Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            onStatusChanged(message);
        }

        private void onStatusChanged(IMMessage message) {
            // Status changes for other sessions are ignored.
            if (message.getSessionId().equals(teamId)) {
                messagePresenter.refreshMessageStatus(message);
            }
        }
    };

    /**
     * The same flag registers or unregisters all three observers, so onCreate and onDestroy must
     * call it in pairs.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, register);
    }

    /**
     * Uploads the local image of a placeholder message, then sends a new message that carries the
     * server URL under the same order id taken from the remote extension.
     */
    private void uploadImage(final IMMessage message) {
        final HashMap<String, Object> extension = (HashMap<String, Object>) message.getRemoteExtension();
        final String orderId = (String) extension.get("order_id");
        final ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        final File file = new File(attachment.getPath());
        // A missing local file ends the upload quietly; no StateHolder is posted.
        if (!file.exists()) {
            return;
        }

        SessionApi sessionApi = new SessionApi(context);
        sessionApi.uploadImage(context, file, new ResponseCallback<ImageUrlBean>() {
            ImageUrlBean result;
            // onNext only stores the response; onCompleted decides between success and failure
            // from it.
            public void setResult(ImageUrlBean result) {
                this.result = result;
            }
            @Override
            public void onCompleted() {
                if (result != null && result.getData() != null) {
                    StateHolder holder = new StateHolder();
                    holder.path = file.getPath();
                    holder.success = true;
                    // Posted before sending, so the StateHolder handler removes the placeholder
                    // while the new URL-bearing message is sent.
                    EventBus.getDefault().post(holder);

                    ImageAttachment attachment = new ImageAttachment();
                    attachment.setImageUrl(result.getData().getUrl());
                    attachment.setWidth(result.getData().getImage_width());
                    attachment.setHeight(result.getData().getImage_height());
                    attachment.setPath(file.getPath());
                    IMMessage imageMessage = MessageUtils.createOrderMessage(MessageTeamActivityNew.this.context, message.getSessionId(), orderId, "图片", attachment);
                    MessageUtils.sendMessage(imageMessage, false);
                } else {
                    // An empty response counts as a failure, so the placeholder is marked failed
                    // the same way as on a network error.
                    StateHolder holder = new StateHolder();
                    holder.success = false;
                    holder.path = file.getPath();
                    EventBus.getDefault().post(holder);
                }
            }

            @Override
            public void onError(Throwable e) {
                StateHolder holder = new StateHolder();
                holder.success = false;
                holder.path = file.getPath();
                EventBus.getDefault().post(holder);
            }

            @Override
            public void onNext(ImageUrlBean object) {
                setResult(object);
            }
        });
    }

    /**
     * Same flow as uploadImage, but for a voice clip; the duration is read from the original
     * attachment and copied onto the new one.
     */
    private void uploadAudio(final IMMessage message) {
        final HashMap<String, Object> extension = (HashMap<String, Object>) message.getRemoteExtension();
        final String orderId = (String) extension.get("order_id");
        final AudioAttachment2 attachment = (AudioAttachment2) message.getAttachment();
        final long duration = attachment.getDuration();
        final File file = new File(attachment.getPath());
        if (!file.exists()) {
            return;
        }

        SessionApi sessionApi = new SessionApi(context);
        sessionApi.uploadAudio(context, file, new ResponseCallback<ImageUrlBean>() {
            ImageUrlBean result;
            public void setResult(ImageUrlBean result) {
                this.result = result;
            }
            @Override
            public void onCompleted() {
                if (result != null && result.getData() != null) {
                    StateHolder holder = new StateHolder();
                    holder.path = file.getPath();
                    holder.success = true;
                    EventBus.getDefault().post(holder);

                    AudioAttachment2 attachment = new AudioAttachment2();
                    attachment.setAudioUrl(result.getData().getUrl());
                    attachment.setPath(file.getPath());
                    attachment.setDuration(duration);
                    IMMessage audioMessage = MessageUtils.createOrderMessage(MessageTeamActivityNew.this.context, message.getSessionId(), orderId, "语音", attachment);
                    MessageUtils.sendMessage(audioMessage, false);
                } else {
                    StateHolder holder = new StateHolder();
                    holder.path = file.getPath();
                    holder.success = false;
                    EventBus.getDefault().post(holder);
                }
            }

            @Override
            public void onError(Throwable e) {
                StateHolder holder = new StateHolder();
                holder.path = file.getPath();
                holder.success = false;
                EventBus.getDefault().post(holder);
            }

            @Override
            public void onNext(ImageUrlBean object) {
                setResult(object);
            }
        });
    }

    @OnClick(R.id.btn_back)
    public void onBtnBackClicked() {
        finish();
    }

    private void readIntentExtras() {
        teamId = getIntent().getStringExtra("team_id");
        // Both numeric ids default to 0, which onCreate treats as missing.
        orderId = getIntent().getLongExtra("order_id", 0);
        masterId = getIntent().getLongExtra("master_id", 0L);
    }

    /**
     * Must run before openSession and onSessionUpdate, which use chatParams, inputPanel and
     * messagePresenter.
     */
    private void initChat() {
        // The loading view stays up until onSessionUpdate hides it.
        loading.showLoading();
        chatParams = new SessionParams(context, teamId, this);
        inputPanel = new MessageInputBar(this.chatParams, messageActivityLayout);
        inputPanel.updateInputMode(false);
        messagePresenter = new TeamMessagePresenter(this.chatParams, messageActivityLayout);
        // The proximity listener registered here is removed in onDestroy.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager
            .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(proximityListener, proximitySensor,
            SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Asks the server for a team session for the master and order, then either loads history or
     * reads the team's server extension to fill in the session details.
     */
    private void openSession() {
        sessionPresenter.openSession(masterId, orderId, new ResponseCallback<OpenSessionBean>() {
                OpenSessionBean result;
                public void setResult(OpenSessionBean result) {
                    this.result = result;
                }
                @Override
                public void onCompleted() {
                    if (result != null && result.getData() != null) {
                        // The returned team id replaces the local one and is copied into
                        // chatParams so later sends use it.
                        MessageTeamActivityNew.this.teamId = result.getData().getTeam_id();
                        MessageTeamActivityNew.this.chatParams.teamId = MessageTeamActivityNew.this.teamId;
                        // Marks this team as the one being viewed; onPause clears it and onResume
                        // sets it again.
                        NIMClient.getService(MsgService.class).setChattingAccount(MessageTeamActivityNew.this.teamId, SessionTypeEnum.Team);
                        if (result.getData().isFinished()) {
                            // A finished session only loads its history.
                            messagePresenter.loadMessages(true);
                        } else {
                            MessageUtils.queryTeam(MessageTeamActivityNew.this.teamId, new MessageUtils.TeamCallback() {
                                @Override
                                public void onTeamError() {
                                    MessageTeamActivityNew.this.finish();
                                }

                                @Override
                                public void onTeamLoaded(Team team) {
                                    try {
                                        String extString = team.getExtServer();
                                        JSONObject object = new JSONObject(extString);
                                        long master_id = object.optLong("master_id", 0L);
                                        String order_id = object.optString("order_id", "");
                                        String service_type = object.optString("service_type", "");
                                        int service_type_id = object.optInt("service_type_id", 0);
                                        long order_time = object.optLong("order_time", 0);
                                        String master_nick = object.optString("master_nick", "");
                                        String user_nick = object.optString("user_nick", "");
                                        // When the current user is the master, the other side is
                                        // the user, so user_nick is shown; otherwise master_nick.
                                        String userName = master_id == UserManager.getInstance(chatParams.activity).getUid() ? user_nick : master_nick;
                                        // This must come before sendOrderInfo, which reads the
                                        // order id, service type and order time that the session
                                        // update stores in chatParams.
                                        chatParams.callback.onSessionUpdate(order_id, master_id, userName, service_type, service_type_id, order_time);
                                        // On first creation, an order-info card is sent instead of
                                        // loading history.
                                        if (result.getData().isFirst_created()) {
                                            sendOrderInfo(chatParams.orderId, chatParams.serviceType, chatParams.orderTime);
                                        } else {
                                            messagePresenter.loadMessages(false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A missing or malformed server extension closes the
                                        // screen.
                                        MessageTeamActivityNew.this.finish();
                                    }
                                }
                            });
                        }
                    } else {
                        // An empty response or a failed request closes the screen, since there is
                        // no team to chat in.
                        MessageTeamActivityNew.this.finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    MessageTeamActivityNew.this.finish();
                }

                @Override
                public void onNext(OpenSessionBean object) {
                    setResult(object);
                }
            }
        );
    }

    private void reportPageView() {
        try {
            // Reported only when both master_id and service_type_id are
            // positive. It runs on each resume and after each session update.
            if (chatParams.masterId > 0 && chatParams.serviceTypeId > 0) {
                JSONObject object = new JSONObject();
                object.put("master_id", chatParams.masterId);
                object.put("service_id", chatParams.serviceTypeId);
                StatisticsConfig.sendEvent(context, "page_view", -1, 5, 0, "",
                        object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ******************************** 回调 **********************************
     */
    @Override
    public void onSessionUpdate(String orderId, long masterId, String userName, String serviceType, int serviceTypeId, long orderTime) {
        // 更新聊天参数
        chatParams.orderId = orderId;
        chatParams.masterId = masterId;
        chatParams.serviceType = serviceType;
        chatParams.serviceTypeId = serviceTypeId;
        chatParams.orderTime = orderTime;
        // 更新聊天配置
        inputPanel.setSession(chatParams);
        messagePresenter.setHost(chatParams);
        // 更新APPBar
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(chatParams.serviceType)) {
            // For example service type "A" and user name "B" give the title "A-B".
            tv_title.setText(chatParams.serviceType + "-" + userName);
        } else {
            tv_title.setText("群组");
        }
        // The order-detail entry shows only when the current user is the session's master.
        tvMore.setVisibility(
            chatParams.masterId == UserManager.getInstance(chatParams.activity).getUid() ? View.VISIBLE : View.GONE);
        // 界面重置
        loading.hideLoading();
        reportPageView();
    }

    @Override
    public boolean onMessage(IMMessage message) {
        return MessageUtils.sendMessage(message, false);
    }

    @Override
    public void onInputPanelExpand() {
        // Opening the input panel scrolls to the newest message so it is not hidden.
        messagePresenter.scrollToBottomDelayed();
    }

    @Override
    public void onMessageListScroll() {
        // Scrolling the list closes any open input panels.
        inputPanel.dismissPanels(false);
    }

    @Override
    public void onSessionFinished() {
        inputPanel.hideInputBar();
    }

    /**
     * ************************* 生命周期 ****************************
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the input bar, which started those requests.
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_fragment);
        ButterKnife.bind(this);

        this.uuidMap = new HashMap<>();
        this.userInfo = UserManager.getInstance(context);
        this.sessionPresenter = new SessionPresenter(context, null);
        readIntentExtras();
        initChat();
        // With no team id the session must be opened from the master and order ids; if both are
        // missing there is nothing to open and the screen closes. When a team id is given, no
        // session is opened here.
        if (TextUtils.isEmpty(teamId)) {
            if (masterId <= 0L && orderId <= 0L) {
                finish();
                return;
            }
            openSession();
        }
        // Skipped when the screen finishes early above.
        registerObservers(true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells other subscribers that this chat has closed.
        ChatClosedEvent closedEvent = new ChatClosedEvent();
        EventBus.getDefault().post(closedEvent);
        registerObservers(false);
        EventBus.getDefault().unregister(this);
        // Stops the recorder and any playing clip so audio does not continue after the screen is
        // gone.
        inputPanel.destroyRecorder();
        MessageAudioManager audioManager = MessageAudioManager.getInstance(context);
        if (audioManager != null && audioManager.isPlaying()) {
            audioManager.stopPlayback();
        }
        // If MainActivity is no longer alive, it is started so the app still has its main screen
        // after this chat closes (not when it is recreated, as on rotation).
        if (isFinishing() && !MainApplication.getInstance().isMainActivityAlive()) {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        }
        sensorManager.unregisterListener(proximityListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When dismissPanels reports true, the back press is consumed and the activity stays
            // open.
            if (inputPanel.dismissPanels(true)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.tv_more)
    public void onViewClicked() {
        // Opens the order detail screen for this team.
        Intent intent = new Intent(getApplicationContext(), MasterOrderInfoActivity.class);
        intent.putExtra("team_id", teamId);
        startActivity(intent);
    }

    /***************************** EventBus  ******************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoChangedEvent event) {
        if (event == null) {
            return;
        }
        // Re-sends the order card once the profile has both a real name and a birthday.
        if (!TextUtils.isEmpty(userInfo.getRealName()) &&
            !TextUtils.isEmpty(userInfo.getBirthday())) {
            sendOrderInfo(chatParams.orderId, chatParams.serviceType, chatParams.orderTime);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageHolder holder) {
        if (holder == null || holder.message == null) {
            return;
        }
        // Records the uuid so a later StateHolder can find this placeholder by its path.
        this.uuidMap.put(holder.text, holder.message.getUuid());
        messagePresenter.appendMessage(holder.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlagHolder holder) {
        if (holder == null) {
            return;
        }
        // Closes the session on the server with the flag's values; the result is not used.
        sessionPresenter.closeSession(teamId, holder.enabled, holder.label, new ResponseCallback<CloseSessionBean>() {
            @Override
            public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(CloseSessionBean object) {

                }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMMessageHolder holder) {
        if (holder == null || holder.message == null) {
            return;
        }
        messagePresenter.appendMessage(holder.message);
    }

    /**
     * Sends outgoing text and custom messages. Order, completion and session-end cards are sent as
     * they are. Images and audio without a remote URL are marked sending and uploaded first; those
     * with a URL are sent directly. Any other custom type is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMMessageBox box) {
        if (box == null || box.message == null) {
            return;
        }
        if (box.message.getMsgType() != MsgTypeEnum.text && box.message.getMsgType() != MsgTypeEnum.custom) {
            return;
        }
        if (box.message.getMsgType() == MsgTypeEnum.custom) {
            BaseAttachment info = (BaseAttachment) box.message.getAttachment();
            if (info == null) {
                return;
            }
            if (TextUtils.equals(info.getType(), "OrderInfo") ||
                    TextUtils.equals(info.getType(), "CompleteInfo") ||
                    TextUtils.equals(info.getType(), "MasterApplyEnd") ||
                    TextUtils.equals(info.getType(), "MasterRefundEnd") ||
                    TextUtils.equals(info.getType(), "SessionEnd")) {
            } else if (TextUtils.equals(info.getType(), "Image")) {
                ImageAttachment attachment = (ImageAttachment) info;
                if (TextUtils.isEmpty(attachment.getImageUrl())) {
                    box.message.setStatus(MsgStatusEnum.sending);
                    messagePresenter.refreshMessageStatus(box.message);
                    uploadImage(box.message);
                    return;
                }
            } else if (TextUtils.equals(info.getType(), "Audio")) {
                AudioAttachment2 attachment = (AudioAttachment2) info;
                if (TextUtils.isEmpty(attachment.getAudioUrl())) {
                    box.message.setStatus(MsgStatusEnum.sending);
                    messagePresenter.refreshMessageStatus(box.message);
                    uploadAudio(box.message);
                    return;
                }
            } else {
                // Unknown custom attachment types are never sent.
                return;
            }
        }
        MessageUtils.sendMessage(box.message, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder holder) {
        if (holder == null || TextUtils.isEmpty(holder.text)) {
            return;
        }
        // Opens the image viewer on every image in the list, starting at the one whose path
        // matches the text. For paths [a, b, c] and text "b" it starts at index 1; with no match
        // it starts at index 0.
        ArrayList<String> paths = messagePresenter.getImagePaths();
        String[] pathArray = new String[paths.size()];
        paths.toArray(pathArray);
        int index = 0;
        for (int position = 0; position < paths.size(); position++) {
            if (TextUtils.equals(paths.get(position), holder.text)) {
                index = position;
                break;
            }
        }
        ImageViewer.start(MessageTeamActivityNew.this, pathArray, index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateHolder holder) {
        if (holder == null) {
            return;
        }
        // Success removes the local placeholder, because the upload code sends a new message
        // carrying the URL; failure marks it failed.
        String uuid = this.uuidMap.get(holder.path);
        if (holder.success) {
            messagePresenter.removeMessage(uuid);
        } else {
            messagePresenter.updateMessageStatus(uuid, MsgStatusEnum.fail);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the chatting account so the SDK treats no chat as being viewed while this screen
        // is paused.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.cancelRecording();
        CommonUtil.hideSoftInput(context, getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The team id may still be empty while openSession is pending; it then gets set in the
        // open callback instead.
        if (!TextUtils.isEmpty(teamId)) {
            NIMClient.getService(MsgService.class).setChattingAccount(teamId, SessionTypeEnum.Team);
        }
        reportPageView();
    }

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Switches voice playback between earpiece and speaker as the phone is moved to or from the
     * ear.
     */
    private SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            MessageAudioManager audioManager = MessageAudioManager.getInstance(MessageTeamActivityNew.this.context);
            if (audioManager == null) {
                return;
            }
            // Proximity sensors commonly report their maximum range when nothing is near, so only
            // an exact match counts as far away.
            if (event.values[0] == proximitySensor.getMaximumRange()) {
                // 远离手机
                audioManager.setEarpieceMode(false);
            } else {
                // 贴近手机
                audioManager.setEarpieceMode(true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

}
