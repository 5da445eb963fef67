/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the client's
 * entry. The IM server can't be had, so the stand-in keeps logins, teams, messages and recent contacts
 * in memory (com.netease.nimlib.standin.ImStandIn). The static methods under "the IM server's part"
 * are not SDK members: a try or a test plays the server through them (teams, incoming messages).
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.ImStandIn;

/**
 * Only the services ImStandIn implements are served; the SDK's client also serves other services
 * and talks to a real server, while here every call goes to one in-memory object.
 */
public class NIMClient {

    /** Sets the client up; with a LoginInfo holding an account and a token it is logged in at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        ImStandIn.get().init(context, info, options);
    }

    /**
     * The service of that interface: AuthService, MsgService, MsgServiceObserve, TeamService or
     * TeamServiceObserver.
     */
    public static <T> T getService(Class<T> clazz) {
        ImStandIn services = ImStandIn.get();
        // Any interface ImStandIn does not implement throws here, unlike the SDK, which hands out
        // a service for each of its own service interfaces.
        if (!clazz.isInstance(services)) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return clazz.cast(services);
    }

    /** Whether incoming messages are shown in the status bar (see SDKOptions). */
    public static void toggleNotification(boolean on) {
        ImStandIn.get().toggleNotification(on);
    }

    public static StatusCode getStatus() {
        return ImStandIn.get().getStatus();
    }

    // ------------------------------------------------------------------ the IM server's part

    /** Creates (or replaces) a team with its server extension (JSON text) and its member accounts. */
    public static void putTeam(String teamId, String extServer, String... memberAccounts) {
        ImStandIn.get().putTeam(teamId, extServer, memberAccounts);
    }

    /** Dismisses a team; a logged-in member's team-remove observers are told. */
    public static void removeTeam(String teamId) {
        ImStandIn.get().removeTeam(teamId);
    }

    /**
     * Delivers a message (built with MessageBuilder) from fromAccount into its session, as if it came
     * from the server: stored as received, counted unread, handed to the incoming-message and
     * recent-contact observers, and shown in the status bar when notifications are on and no session
     * is on screen.
     */
    public static void deliver(String fromAccount, IMMessage message) {
        ImStandIn.get().deliver(fromAccount, message);
    }

    /** Forgets all logins, teams, messages and observers; the registered attachment parser stays. */
    public static void reset() {
        ImStandIn.get().reset();
    }
}
