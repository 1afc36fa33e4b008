package com.ralrano.java.realtime.core.models.connectivity.chat;

/**
 * The id of the group just created. Its creator is its first owner.
 */
public class ChatGroupCreationResponse {
    private String groupId;

    public String getGroupId() {
        return groupId;
    }
}
