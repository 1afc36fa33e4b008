package com.ralrano.java.realtime.core.models.connectivity.chat;

/**
 * Who may join a group: anyone for Public; for Private only those its owners add or invite.
 */
public enum ChatGroupType {
    Public,
    Private
}
