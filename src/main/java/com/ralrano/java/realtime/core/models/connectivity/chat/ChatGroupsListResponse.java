/*
 * Lists the groups the user belongs to. Each nested ChatGroup gives one group's id, its name and
 * whether it is Public or Private.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import java.util.List;

/**
 * The groups the user is a member of.
 */
public class ChatGroupsListResponse {
    private List<ChatGroup> groups;

    public List<ChatGroup> getGroups() {
        return groups;
    }

    public static class ChatGroup {
        private String groupId;
        private String name;
        private ChatGroupType type;

        public String getGroupId() {
            return groupId;
        }

        public String getName() {
            return name;
        }

        public ChatGroupType getType() {
            return type;
        }
    }
}
