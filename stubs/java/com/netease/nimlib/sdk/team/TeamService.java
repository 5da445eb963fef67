/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * reading the teams the stand-in holds.
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.model.Team;

public interface TeamService {
    /** The team, or a failure with 803 when the stand-in holds none of that id. */
    InvocationFuture<Team> queryTeam(String teamId);

    /** The team at once, or null. */
    Team queryTeamBlock(String teamId);
}
