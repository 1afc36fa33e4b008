package com.ralrano.java.realtime.core.models.connectivity.chat;

import java.util.List;

/**
 * A group's members as user ids. members holds everyone, owners included; owners holds those who
 * may add and remove members and add owners.
 */
public class ChatGroupMembersListResponse {
    private List<String> members;
    private List<String> owners;

    public List<String> getMembers() {
        return members;
    }

    public List<String> getOwners() {
        return owners;
    }
}
