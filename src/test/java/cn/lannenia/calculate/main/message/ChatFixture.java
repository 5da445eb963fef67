package cn.lannenia.calculate.main.message;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.message.attachment.CustomAttachmentParser;
import cn.lannenia.calculate.main.message.audio.MessageAudioManager;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import stubserver.ApiServer;

/**
 * Test support for the chat: a fresh stand-in server and IM stand-in, a user (or master) logged in
 * to both the way the login screen leaves them, a paid order, and the chat screen started through
 * MessageTeamActivityNew.start.
 */
final class ChatFixture {
    static final String USER_TEL = "13800000001";
    /** Master 101 (玄明子) and his first service, 八字精批. */
    static final String MASTER_TEL = "13900000101";
    static final long MASTER_ID = 101;
    static final long ITEM_ID = 10101;

    final Application app = RuntimeEnvironment.getApplication();
    final ApiServer server;
    String userToken;

    ChatFixture() throws Exception {
        NIMClient.reset();
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
        EventBus.clearCaches();
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageAudioManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SpHelper.class, "instance", null);
        // ButterKnife's click debounce waits for a runnable an earlier test's looper may have dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        UserManager.getInstance(app).clearUser();
        server = TestServer.start();
    }

    /** Logs in with the phone: the server's login, saved in UserManager, then the IM login. */
    void login(String tel) throws Exception {
        post("api/verify_code/get", "tel=" + tel);
        JsonObject d = post("api/verify_code/login", "tel=" + tel + "&ticket=" + server.codeFor(tel));
        UserManager user = UserManager.getInstance(app);
        user.clearUser();
        user.setUid(d.get("uid").getAsLong());
        user.setAcctk(d.get("acctk").getAsString());
        user.setType(d.get("type").getAsInt());
        user.setImAccid(d.getAsJsonObject("im_account").get("accid").getAsString());
        user.setImToken(d.getAsJsonObject("im_account").get("token").getAsString());
        NIMClient.getService(AuthService.class).logout();
        NIMClient.getService(AuthService.class).login(CommonUtil.getLoginInfo(app));
    }

    /** The user logs in and buys the master's service; the payment goes through. */
    long paidOrder() throws Exception {
        login(USER_TEL);
        userToken = UserManager.getInstance(app).getToken();
        JsonObject d = post("trade/api/orders/app", "item_id=" + ITEM_ID + "&acctk=" + userToken);
        long orderId = d.getAsJsonObject("order").get("order_id").getAsLong();
        server.markPaid(orderId);
        return orderId;
    }

    /** Opens the order's session on the server as the app does, for a start with a team id. */
    String openSession(long orderId) throws Exception {
        JsonObject d = post("api/auth/session/messages?acctk=" + UserManager.getInstance(app).getToken(),
                "order_id=" + orderId + "&master_id=" + MASTER_ID);
        return d.get("team_id").getAsString();
    }

    /** Ends the session on the server as the app's PATCH does. */
    void closeSession(String teamId) throws Exception {
        call("PATCH", "api/auth/session/messages?acctk=" + UserManager.getInstance(app).getToken(),
                RequestBody.create(MediaType.parse("application/json"), "{\"team_id\":\"" + teamId + "\",\"refund\":false}"));
    }

    /** The master's app sends the message into the team: it reaches the IM stand-in from his account. */
    static void fromMaster(String orderId, IMMessage message) {
        HashMap<String, String> info = new HashMap<>();
        info.put("uid", String.valueOf(MASTER_ID));
        info.put("avatar", "");
        info.put("nk_name", "玄明子");
        HashMap<String, Object> extension = new HashMap<>();
        extension.put("order_id", orderId);
        extension.put("info", info);
        message.setRemoteExtension(extension);
        NIMClient.deliver("master_" + MASTER_ID, message);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void masterSays(String teamId, String orderId, String text) {
        fromMaster(orderId, MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, text));
    }

    /** A file put on the upload host through the audio cert, as another device does; its address. */
    String uploadAudio(byte[] bytes) throws Exception {
        JsonObject cert = post("api/auth/upyun/audio/cert?acctk=" + UserManager.getInstance(app).getToken(), "");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("policy", cert.get("policy").getAsString())
                .addFormDataPart("signature", cert.get("signature").getAsString())
                .addFormDataPart("file", "voice.aac", RequestBody.create(MediaType.parse("audio/aac"), bytes))
                .build();
        return call("POST", cert.get("bucket").getAsString(), body).get("url").getAsString();
    }

    /** What the IM stand-in holds for the team, oldest first. */
    static List<IMMessage> imHistory(String teamId) {
        final List<IMMessage> out = new ArrayList<>();
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(MessageBuilder.createEmptyMessage(teamId, SessionTypeEnum.Team, 0),
                        QueryDirectionEnum.QUERY_OLD, 1000, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        out.addAll(messages);
                    }
                });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    /** Starts the chat through MessageTeamActivityNew.start and brings it to the screen. */
    ActivityController<MessageTeamActivityNew> startChat(String teamId, long masterId, long orderId) {
        MessageTeamActivityNew.start(app, teamId, masterId, orderId, "");
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MessageTeamActivityNew.class, intent).setup();
    }

    /** Starts the chat of a known team, as the message centre does, and waits for its session's title. */
    ActivityController<MessageTeamActivityNew> openChat(String teamId) throws Exception {
        ActivityController<MessageTeamActivityNew> chat = startChat(teamId, 0, 0);
        TextView title = chat.get().findViewById(R.id.tv_title);
        TestServer.waitFor(() -> title.getText().toString().startsWith("八字精批-"));
        return chat;
    }

    /** The session's server history as the logged-in user reads it: its messages, oldest first. */
    JsonArray serverHistory(String teamId) throws Exception {
        return call("GET", "api/auth/session/messages?page=1&size=100&team_id=" + teamId + "&acctk="
                + UserManager.getInstance(app).getToken(), null).getAsJsonObject("messages").getAsJsonArray("content");
    }

    JsonObject post(String path, String form) throws Exception {
        return call("POST", path, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
    }

    /** A request as the app's client makes it, answered by the stand-in server; its data. */
    JsonObject call(String method, String path, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(server.getUrl() + path).method(method, body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (reply.get("status").getAsInt() != 1000) {
                throw new AssertionError(path + ": " + reply);
            }
            return reply.getAsJsonObject("data");
        }
    }

    /** Lays the whole screen out at a phone's size. */
    static void layoutScreen(MessageTeamActivityNew activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A finger on the view: action at its centre, moved dy pixels down (negative: up). */
    static void touch(View view, int action, int dy) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f,
                at[1] + view.getHeight() / 2f + dy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The texts of the chat list's rows on screen, top to bottom, joined per row. */
    static String rows(MessageTeamActivityNew activity) {
        layoutScreen(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            appendTexts(list.getChildAt(i), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Opens the input bar's "+" panel; its action cells, in order. */
    static GridView openActions(MessageTeamActivityNew activity) {
        activity.findViewById(R.id.buttonMoreFuntionInText).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        return (GridView) pager.getChildAt(0);
    }

    static String title(GridView actions, int i) {
        View cell = actions.getAdapter().getView(i, null, actions);
        return ((TextView) cell.findViewById(R.id.textView)).getText().toString();
    }

    /** Opens the "+" panel and taps the action with that title. */
    static void tapAction(MessageTeamActivityNew activity, String title) {
        GridView actions = openActions(activity);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (title.equals(title(actions, i))) {
                actions.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    private static void appendTexts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), sb);
            }
        }
    }
}
