package com.belrazo.binder.model.vo;

import java.util.List;

/**
 * People invited to a binder: users by id and teams by id.
 */
public class InviteesVO {
    private List<String> userIds;
    private List<String> teamIds;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }
}
