/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the IM server
 * and the client's local store in one, kept in memory. It holds the login, the teams, the messages
 * (custom attachments as the text their toJson gives, read back through the registered parser) and
 * the unread counts, answers queries from them and tells the registered observers on the main thread.
 * Teams and incoming messages come from the server's part, played through NIMClient's stand-in
 * entry points.
 */
package com.netease.nimlib.standin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImStandIn implements AuthService, MsgService, MsgServiceObserve, TeamService, TeamServiceObserver {
    /** The extra holding the notified messages in the notification entrance's intent. */
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    private static final String CHANNEL_ID = "nim_message";

    private static final ImStandIn INSTANCE = new ImStandIn();

    public static ImStandIn get() {
        return INSTANCE;
    }

    /** A stored message: its fields, with the attachment kept as text. */
    private static class Record {
        long seq;
        String uuid;
        String sessionId;
        SessionTypeEnum sessionType;
        String fromAccount;
        MsgTypeEnum msgType;
        MsgDirectionEnum direct;
        MsgStatusEnum status;
        String content;
        long time;
        String attachment;
        AttachStatusEnum attachStatus;
        HashMap<String, Object> remoteExtension;
    }

    private static class TeamRecord {
        String id;
        String extServer;
        Set<String> members = new HashSet<>();
        boolean dismissed;
    }

    private Context context;
    private SDKOptions options;
    private boolean notificationOn;
    private String account;
    private String chattingAccount;
    private MsgAttachmentParser parser;
    private long nextSeq;
    private final List<Record> records = new ArrayList<>();
    private final Map<String, TeamRecord> teams = new HashMap<>();
    /** Unread counts by account, then session id. */
    private final Map<String, Map<String, Integer>> unread = new HashMap<>();

    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<Team>> teamRemoveObservers = new CopyOnWriteArrayList<>();

    private ImStandIn() {
    }

    // ------------------------------------------------------------------ client set-up (NIMClient)

    public synchronized void init(Context context, LoginInfo info, SDKOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
        // Notifications are on when the options ask for them, until toggleNotification says otherwise.
        this.notificationOn = options != null && options.statusBarNotificationConfig != null;
        if (isValid(info)) {
            account = info.getAccount();
        }
    }

    public synchronized StatusCode getStatus() {
        return account != null ? StatusCode.LOGINED : StatusCode.UNLOGIN;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized void toggleNotification(boolean on) {
        notificationOn = on;
    }

    // ------------------------------------------------------------------ the server's part

    /** Creates or replaces a team with its server extension and member accounts. */
    public synchronized void putTeam(String teamId, String extServer, String... members) {
        TeamRecord team = new TeamRecord();
        team.id = teamId;
        team.extServer = extServer;
        team.members.addAll(Arrays.asList(members));
        teams.put(teamId, team);
    }

    /** Dismisses a team: nobody is a member any more, and the team-remove observers are told. */
    public void removeTeam(String teamId) {
        final Team snapshot;
        synchronized (this) {
            TeamRecord team = teams.get(teamId);
            if (team == null || team.dismissed) {
                return;
            }
            boolean wasMine = account != null && team.members.contains(account);
            team.dismissed = true;
            if (!wasMine) {
                return;
            }
            snapshot = teamOf(team);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<Team> observer : teamRemoveObservers) {
                    observer.onEvent(snapshot);
                }
            }
        });
    }

    /**
     * A message from fromAccount reaches the session: it crosses the wire as text (the attachment
     * through toJson and the registered parser), is stored as received, counts as unread for the
     * other members unless they are chatting in that session, and is handed to the observers and the
     * status bar of a logged-in client.
     */
    public void deliver(String fromAccount, IMMessage message) {
        final IMMessage received;
        final RecentContact contact;
        final boolean loggedIn;
        boolean notify;
        synchronized (this) {
            Record record = recordOf(message, message.getAttachment() == null ? null : message.getAttachment().toJson(true));
            record.fromAccount = fromAccount;
            record.direct = MsgDirectionEnum.In;
            record.status = MsgStatusEnum.success;
            records.add(record);
            TeamRecord team = teams.get(record.sessionId);
            Set<String> readers = new HashSet<>();
            if (team != null) {
                readers.addAll(team.members);
            } else if (account != null) {
                readers.add(account);
            }
            readers.remove(fromAccount);
            boolean chatting = TextUtils.equals(chattingAccount, record.sessionId);
            for (String reader : readers) {
                if (!(chatting && reader.equals(account))) {
                    Map<String, Integer> counts = unreadOf(reader);
                    Integer count = counts.get(record.sessionId);
                    counts.put(record.sessionId, count == null ? 1 : count + 1);
                }
            }
            loggedIn = account != null && (team == null || team.members.contains(account));
            received = messageOf(record);
            contact = contactOf(record.sessionId);
            StatusBarNotificationConfig config = options != null ? options.statusBarNotificationConfig : null;
            notify = loggedIn && notificationOn && chattingAccount == null && config != null
                    && config.notificationEntrance != null && context != null;
        }
        if (!loggedIn) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<IMMessage> list = new ArrayList<>();
                list.add(received);
                for (Observer<List<IMMessage>> observer : receiveObservers) {
                    observer.onEvent(list);
                }
            }
        });
        tellRecentContact(contact);
        if (notify) {
            showNotification(received);
        }
    }

    /**
     * Forgets login, teams, messages and observers. The attachment parser stays: the app registers it
     * once at start, before a test resets.
     */
    public synchronized void reset() {
        account = null;
        chattingAccount = null;
        notificationOn = false;
        records.clear();
        teams.clear();
        unread.clear();
        receiveObservers.clear();
        statusObservers.clear();
        recentObservers.clear();
        teamRemoveObservers.clear();
    }

    // ------------------------------------------------------------------ AuthService

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        Answer<LoginInfo> answer = new Answer<>();
        synchronized (this) {
            // Any non-empty account and token log in; no token is checked, unlike the SDK, whose
            // server checks it.
            if (isValid(info)) {
                account = info.getAccount();
                answer.succeed(info);
            } else {
                answer.fail(ResponseCode.RES_EUIDPASS);
            }
        }
        return answer;
    }

    @Override
    public synchronized void logout() {
        account = null;
        chattingAccount = null;
    }

    // ------------------------------------------------------------------ MsgService

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        synchronized (this) {
            chattingAccount = account;
        }
        if (account != null && !MSG_CHATTING_ACCOUNT_ALL.equals(account)) {
            clearUnreadCount(account, sessionType);
        }
    }

    @Override
    public InvocationFuture<Void> sendMessage(final IMMessage message, final boolean resend) {
        final Answer<Void> answer = new Answer<>();
        message.setStatus(MsgStatusEnum.sending);
        final String attachment = message.getAttachment() == null ? null : message.getAttachment().toJson(false);
        final int code;
        final MsgStatusEnum status;
        final RecentContact contact;
        // Judged and stored when the app hands the message over, as an IM server receives it then;
        // its status and the callbacks follow on the next main-loop pass.
        synchronized (this) {
            TeamRecord team = teams.get(message.getSessionId());
            if (account == null) {
                code = ResponseCode.RES_EXCEPTION;
            } else if (team == null || team.dismissed) {
                code = ResponseCode.RES_ETEAM_NOT_EXIST;
            } else if (!team.members.contains(account)) {
                code = ResponseCode.RES_ETEAM_NOT_MEMBER;
            } else {
                code = ResponseCode.RES_SUCCESS;
            }
            status = code == ResponseCode.RES_SUCCESS ? MsgStatusEnum.success : MsgStatusEnum.fail;
            Record record = recordOf(message, attachment);
            record.status = status;
            record.fromAccount = account != null ? account : message.getFromAccount();
            record.direct = MsgDirectionEnum.Out;
            Record stored = find(message.getUuid());
            if (stored != null) {
                record.seq = stored.seq;
                records.set(records.indexOf(stored), record);
            } else {
                records.add(record);
            }
            contact = contactOf(record.sessionId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                message.setStatus(status);
                for (Observer<IMMessage> observer : statusObservers) {
                    observer.onEvent(message);
                }
                tellRecentContact(contact);
                if (code == ResponseCode.RES_SUCCESS) {
                    answer.succeed(null);
                } else {
                    answer.fail(code);
                }
            }
        });
        return answer;
    }

    @Override
    public synchronized void updateIMMessageStatus(IMMessage message) {
        Record record = find(message.getUuid());
        if (record != null) {
            record.status = message.getStatus();
        }
    }

    @Override
    public synchronized void updateIMMessage(IMMessage message) {
        Record record = find(message.getUuid());
        if (record != null) {
            record.status = message.getStatus();
            record.attachStatus = message.getAttachStatus();
            record.attachment = message.getAttachment() == null ? null : message.getAttachment().toJson(false);
        }
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        Answer<List<IMMessage>> answer = new Answer<>();
        synchronized (this) {
            List<Record> session = sessionRecords(anchor.getSessionId());
            Record stored = find(anchor.getUuid());
            List<Record> side = new ArrayList<>();
            for (Record record : session) {
                boolean older;
                boolean newer;
                if (stored != null) {
                    older = ORDER.compare(record, stored) < 0;
                    newer = ORDER.compare(record, stored) > 0;
                } else {
                    older = anchor.getTime() == 0 || record.time < anchor.getTime();
                    newer = record.time > anchor.getTime();
                }
                if (direction == QueryDirectionEnum.QUERY_OLD ? older : newer) {
                    side.add(record);
                }
            }
            // The nearest ones to the anchor: the newest of the older, the oldest of the newer.
            List<Record> picked = direction == QueryDirectionEnum.QUERY_OLD
                    ? side.subList(Math.max(0, side.size() - limit), side.size())
                    : side.subList(0, Math.min(limit, side.size()));
            List<IMMessage> result = new ArrayList<>();
            for (Record record : picked) {
                result.add(messageOf(record));
            }
            if (!asc) {
                Collections.reverse(result);
            }
            answer.succeed(result);
        }
        return answer;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        Answer<List<RecentContact>> answer = new Answer<>();
        synchronized (this) {
            Map<String, Record> last = new LinkedHashMap<>();
            for (Record record : records) {
                if (isVisible(record.sessionId)) {
                    Record seen = last.get(record.sessionId);
                    if (seen == null || ORDER.compare(record, seen) > 0) {
                        last.put(record.sessionId, record);
                    }
                }
            }
            List<Record> newestFirst = new ArrayList<>(last.values());
            Collections.sort(newestFirst, Collections.reverseOrder(ORDER));
            List<RecentContact> result = new ArrayList<>();
            for (Record record : newestFirst) {
                result.add(new RecentContactImpl(messageOf(record), unreadCount(record.sessionId)));
            }
            answer.succeed(result);
        }
        return answer;
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        if (account == null) {
            return 0;
        }
        int total = 0;
        for (Map.Entry<String, Integer> entry : unreadOf(account).entrySet()) {
            if (isVisible(entry.getKey())) {
                total += entry.getValue();
            }
        }
        return total;
    }

    @Override
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        RecentContact contact;
        synchronized (this) {
            if (account == null || unreadCount(sessionId) == 0) {
                return;
            }
            unreadOf(account).remove(sessionId);
            contact = contactOf(sessionId);
        }
        tellRecentContact(contact);
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    // ------------------------------------------------------------------ MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    // ------------------------------------------------------------------ TeamService(Observer)

    @Override
    public InvocationFuture<Team> queryTeam(String teamId) {
        Answer<Team> answer = new Answer<>();
        Team team = queryTeamBlock(teamId);
        if (team != null) {
            answer.succeed(team);
        } else {
            answer.fail(ResponseCode.RES_ETEAM_NOT_EXIST);
        }
        return answer;
    }

    @Override
    public synchronized Team queryTeamBlock(String teamId) {
        TeamRecord team = teams.get(teamId);
        return team == null ? null : teamOf(team);
    }

    @Override
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        observe(teamRemoveObservers, observer, register);
    }

    // ------------------------------------------------------------------ inside

    private static final Comparator<Record> ORDER = new Comparator<Record>() {
        @Override
        public int compare(Record a, Record b) {
            if (a.time != b.time) {
                return a.time < b.time ? -1 : 1;
            }
            return a.seq < b.seq ? -1 : (a.seq == b.seq ? 0 : 1);
        }
    };

    private static boolean isValid(LoginInfo info) {
        return info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
    }

    private static <T> void observe(List<T> observers, T observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void tellRecentContact(final RecentContact contact) {
        if (contact == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<RecentContact> changed = new ArrayList<>();
                changed.add(contact);
                for (Observer<List<RecentContact>> observer : recentObservers) {
                    observer.onEvent(changed);
                }
            }
        });
    }

    private Record recordOf(IMMessage message, String attachment) {
        Record record = new Record();
        record.seq = nextSeq++;
        record.uuid = message.getUuid();
        record.sessionId = message.getSessionId();
        record.sessionType = message.getSessionType();
        record.fromAccount = message.getFromAccount();
        record.msgType = message.getMsgType();
        record.direct = message.getDirect();
        record.status = message.getStatus();
        record.content = message.getContent();
        record.time = message.getTime();
        record.attachment = attachment;
        record.attachStatus = message.getAttachStatus();
        record.remoteExtension = copyMap(message.getRemoteExtension());
        return record;
    }

    private IMMessage messageOf(Record record) {
        MessageImpl message = new MessageImpl(record.sessionId, record.sessionType, record.fromAccount,
                record.msgType, record.content, record.time);
        message.setUuid(record.uuid);
        message.setDirect(record.direct);
        message.setStatus(record.status);
        message.setAttachStatus(record.attachStatus);
        message.setRemoteExtension(copyMap(record.remoteExtension));
        if (record.attachment != null && parser != null) {
            MsgAttachment attachment = parser.parse(record.attachment);
            message.setAttachment(attachment);
        }
        return message;
    }

    private Team teamOf(TeamRecord team) {
        return new TeamImpl(team.id, team.extServer,
                !team.dismissed && account != null && team.members.contains(account));
    }

    /** The session's contact entry for the logged-in account, or null. */
    private RecentContact contactOf(String sessionId) {
        if (account == null || !isVisible(sessionId)) {
            return null;
        }
        Record last = null;
        for (Record record : records) {
            if (record.sessionId.equals(sessionId) && (last == null || ORDER.compare(record, last) > 0)) {
                last = record;
            }
        }
        return last == null ? null : new RecentContactImpl(messageOf(last), unreadCount(sessionId));
    }

    private List<Record> sessionRecords(String sessionId) {
        List<Record> session = new ArrayList<>();
        for (Record record : records) {
            if (record.sessionId.equals(sessionId)) {
                session.add(record);
            }
        }
        Collections.sort(session, ORDER);
        return session;
    }

    private Record find(String uuid) {
        for (Record record : records) {
            if (record.uuid.equals(uuid)) {
                return record;
            }
        }
        return null;
    }

    /** A session is the logged-in account's when it was ever a member of its team (or no team is known). */
    private boolean isVisible(String sessionId) {
        TeamRecord team = teams.get(sessionId);
        return account != null && (team == null || team.members.contains(account));
    }

    private Map<String, Integer> unreadOf(String reader) {
        Map<String, Integer> counts = unread.get(reader);
        if (counts == null) {
            counts = new HashMap<>();
            unread.put(reader, counts);
        }
        return counts;
    }

    private int unreadCount(String sessionId) {
        if (account == null) {
            return 0;
        }
        Integer count = unreadOf(account).get(sessionId);
        return count == null ? 0 : count;
    }

    /** A copy as it comes off the wire: maps become HashMaps, lists ArrayLists. */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> copyMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), copyValue(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        return value;
    }

    private void showNotification(IMMessage message) {
        try {
            StatusBarNotificationConfig config = options.statusBarNotificationConfig;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            }
            ArrayList<IMMessage> content = new ArrayList<>();
            content.add(message);
            Intent intent = new Intent(context, config.notificationEntrance);
            intent.putExtra(EXTRA_NOTIFY_CONTENT, content);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent pending = PendingIntent.getActivity(context, message.getSessionId().hashCode(), intent, flags);
            int icon = config.notificationSmallIconId != 0 ? config.notificationSmallIconId
                    : context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                    : android.R.drawable.stat_notify_chat;
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(message.getContent())
                    .setWhen(message.getTime())
                    .setAutoCancel(true)
                    .setContentIntent(pending)
                    .build();
            manager.notify(message.getSessionId().hashCode(), notification);
        } catch (RuntimeException e) {
            // A device that refuses notifications still gets the message through the observers.
            e.printStackTrace();
        }
    }
}
