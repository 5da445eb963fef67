/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * registering observers of teams the account leaves (dismissed or removed from).
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;

public interface TeamServiceObserver {
    void observeTeamRemove(Observer<Team> observer, boolean register);
}
