/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * a team (group) that a chat session takes place in.
 */
package com.netease.nimlib.sdk.team.model;

/**
 * Only id, server extension and membership; the SDK's Team also gives name, type and member count.
 */
public interface Team {
    String getId();

    /** The extension the server set on the team (JSON text), or null. */
    String getExtServer();

    /** Whether the logged-in account is still a member of this team. */
    boolean isMyTeam();
}
