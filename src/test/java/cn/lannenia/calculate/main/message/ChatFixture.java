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

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.util.CommonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import stubserver.ApiServer;

/**
 * Test support for the chat: a fresh stand-in server, a user (or master) logged in to it and to the
 * IM stand-in the way the login screen leaves them, a paid order, and the chat screen started
 * through MessageTeamActivityNew.start.
 */
final class ChatFixture {
    /**
     * The buyer's phone; a test calls login with it again to restore both the server and the IM
     * login after taking one of them away.
     */
    static final String USER_TEL = "13800000001";

    /**
     * The context passed to MessageTeamActivityNew.start and to CommonUtil.getLoginInfo; startChat
     * reads the intent fired through it from its shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One server per fixture, started in the constructor; each test's tearDown stops it.
     */
    final ApiServer server;
    /** The login of the user who bought the order. */
    JsonObject user;
    /** The login of whoever is logged in now. */
    private JsonObject loggedIn;

    /**
     * Nobody is logged in after construction, so login or paidOrder must come before any call that
     * needs token().
     */
    ChatFixture() throws Exception {
        server = TestServer.start();
    }

    /** Logs in with the phone: the server's login kept as the app keeps it, then the IM login. */
    void login(String tel) throws Exception {
        loggedIn = AppState.signedIn(server, tel);
        // Logging out of the IM first drops any earlier IM session, so calling login again later
        // starts the IM login afresh rather than on top of an old one.
        NIMClient.getService(AuthService.class).logout();
        NIMClient.getService(AuthService.class).login(CommonUtil.getLoginInfo(app));
    }

    /** The user logs in and buys master 101's service; the payment goes through. */
    long paidOrder() throws Exception {
        login(USER_TEL);
        // Kept apart from loggedIn so the buyer's token stays reachable even after a later login
        // replaces loggedIn.
        user = loggedIn;
        // The returned order id is what openSession and the screens are given.
        return Backstage.paidOrder(server, user, Backstage.MASTER_ITEM);
    }

    /** Opens the order's session on the server as the app does, for a start with a team id. */
    String openSession(long orderId) throws Exception {
        // The returned team id keys everything afterwards: startChat, openChat, imHistory and
        // serverHistory.
        return Backstage.openChat(server, loggedIn, orderId);
    }

    /** Ends the session on the server as the app's PATCH does. */
    void closeSession(String teamId) throws Exception {
        Backstage.endChat(server, loggedIn, teamId);
    }

    /** A file put on the upload host through the audio cert, as another device does; its address. */
    String uploadAudio(byte[] bytes) throws Exception {
        // The cert is asked for with an empty form body under the logged-in token; its data object
        // supplies the policy, signature and bucket used below.
        JsonObject cert = Backstage.call(server, "POST", "api/auth/upyun/audio/cert", token(),
                new FormBody.Builder().build()).getAsJsonObject("data");
        // The cert's policy and signature travel as form fields next to the bytes, which are sent
        // as a file named voice.aac of type audio/aac.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("policy", cert.get("policy").getAsString())
                .addFormDataPart("signature", cert.get("signature").getAsString())
                .addFormDataPart("file", "voice.aac", RequestBody.create(MediaType.parse("audio/aac"), bytes))
                .build();
        // The bucket value is used as the upload path, with no token; the data.url of the answer
        // is the address tests hand to setAudioUrl and to server.uploadedFile.
        return Backstage.call(server, "POST", cert.get("bucket").getAsString(), null, body)
                .getAsJsonObject("data").get("url").getAsString();
    }

    /** What the IM stand-in holds for the team, oldest first. */
    static List<IMMessage> imHistory(String teamId) {
        // Filled by the callback below, not by the query's return value, so it holds something
        // only after the looper has run.
        final List<IMMessage> out = new ArrayList<>();
        // At most 1000 messages are asked for, so a longer history would come back cut off.
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(MessageBuilder.createEmptyMessage(teamId, SessionTypeEnum.Team, 0),
                        QueryDirectionEnum.QUERY_OLD, 1000, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        out.addAll(messages);
                    }
                });
        // The callback runs on the main looper here, so idling it is what fills the list before it
        // is returned; callers poll this method inside waitFor until the count they expect shows
        // up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    /** Starts the chat through MessageTeamActivityNew.start and brings it to the screen. */
    ActivityController<MessageTeamActivityNew> startChat(String teamId, long masterId, long orderId) {
        // The empty last argument and the given ids go into the intent that start fires through
        // the application context; Robolectric records that intent instead of launching anything.
        MessageTeamActivityNew.start(app, teamId, masterId, orderId, "");
        // Consumes the recorded intent, so the activity below is built from exactly what start put
        // together.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // setup takes the activity through create, start and resume to visible, so the caller gets
        // a running screen.
        return Robolectric.buildActivity(MessageTeamActivityNew.class, intent).setup();
    }

    /** Starts the chat of a known team, as the message centre does, and waits for its session's title. */
    ActivityController<MessageTeamActivityNew> openChat(String teamId) throws Exception {
        // Master id and order id 0 open the chat from the team id alone.
        ActivityController<MessageTeamActivityNew> chat = startChat(teamId, 0, 0);
        TextView title = chat.get().findViewById(R.id.tv_title);
        // The title gets its prefix only once the session has loaded, so callers act on a loaded
        // chat rather than an empty screen.
        TestServer.waitFor(() -> title.getText().toString().startsWith("八字精批-"));
        return chat;
    }

    /** The session's server history as the logged-in user reads it: its messages, oldest first. */
    JsonArray serverHistory(String teamId) throws Exception {
        // Only the first page of 100 is read; the messages sit under data.messages.content.
        return Backstage.call(server, "GET", "api/auth/session/messages?page=1&size=100&team_id=" + teamId,
                token(), null).getAsJsonObject("data").getAsJsonObject("messages").getAsJsonArray("content");
    }

    private String token() {
        // Needs a prior login or paidOrder; loggedIn is null until then.
        return loggedIn.get("acctk").getAsString();
    }

    /** Lays the whole screen out at a phone's size. */
    static void layoutScreen(MessageTeamActivityNew activity) {
        // The decor view is measured and laid out by hand so every view, the input bar included,
        // gets a real size and position, which touch and the list's row creation rely on.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A finger on the view: action at its centre, moved dy pixels down (negative: up). */
    static void touch(View view, int action, int dy) {
        int[] at = new int[2];
        // The view's top-left corner on screen, used as the base for the centre below.
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // The point is the view's centre moved dy down: a 400 by 100 view at (100, 1700) with dy
        // -300 gives (300, 1450).
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f,
                at[1] + view.getHeight() / 2f + dy, 0);
        view.dispatchTouchEvent(event);
        // The event came from MotionEvent's pool, so it is given back once dispatched.
        event.recycle();
    }

    /** The texts of the chat list's rows on screen, top to bottom, joined per row. */
    static String rows(MessageTeamActivityNew activity) {
        // Laying out first makes the list attach rows for its current scroll position; tests call
        // this right after scrollToPosition so the scroll takes effect, and that layout is what
        // starts the load of older pages.
        layoutScreen(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        // Only attached children are read, so rows scrolled off screen are left out even when the
        // adapter holds them.
        for (int i = 0; i < list.getChildCount(); i++) {
            appendTexts(list.getChildAt(i), sb);
            // Every row ends its own line, even a row with no visible text.
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Opens the input bar's "+" panel; its action cells, in order. */
    static GridView openActions(MessageTeamActivityNew activity) {
        activity.findViewById(R.id.buttonMoreFuntionInText).performClick();
        // Runs 300 ms of work posted on the main looper so the panel is showing before its pager
        // is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Measured at 1080 by 600 so the first page has a size; only that first page's grid is
        // returned, so actions on later pages are not reachable here.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        return (GridView) pager.getChildAt(0);
    }

    /**
     * Builds a fresh cell from the adapter for position i, so the title can be read whether or not
     * the grid has laid out its cells.
     */
    static String title(GridView actions, int i) {
        View cell = actions.getAdapter().getView(i, null, actions);
        return ((TextView) cell.findViewById(R.id.textView)).getText().toString();
    }

    /** Opens the "+" panel and taps the action with that title. */
    static void tapAction(MessageTeamActivityNew activity, String title) {
        GridView actions = openActions(activity);
        // The first cell whose title matches exactly is tapped.
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (title.equals(title(actions, i))) {
                // No cell view is passed; the position doubles as the item id.
                actions.performItemClick(null, i, i);
                return;
            }
        }
        // A missing title fails the test at once, without tapping anything.
        throw new AssertionError("no action " + title);
    }

    private static void appendTexts(View view, StringBuilder sb) {
        // A view that is not visible is skipped with its whole subtree, so hidden status texts and
        // labels stay out of the result.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each text is closed by '|', so a test matching "第1条|" hits only that whole text and
            // not "第10条".
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), sb);
            }
        }
    }
}
