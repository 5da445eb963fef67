/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * a team as the logged-in account sees it at the time of the query.
 */
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.team.model.Team;

class TeamImpl implements Team {
    private final String id;
    private final String extServer;
    private final boolean myTeam;

    TeamImpl(String id, String extServer, boolean myTeam) {
        this.id = id;
        this.extServer = extServer;
        this.myTeam = myTeam;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getExtServer() {
        return extServer;
    }

    @Override
    public boolean isMyTeam() {
        return myTeam;
    }
}
