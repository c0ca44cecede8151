package com.belrazo.binder.model.vo;

import java.util.List;

/**
 * People invited to a binder: users by id and teams by id; either list may be null.
 */
public class InviteesVO {
    private final List<String> userIds;
    private final List<String> teamIds;

    public InviteesVO(List<String> userIds, List<String> teamIds) {
        this.userIds = userIds;
        this.teamIds = teamIds;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }
}
