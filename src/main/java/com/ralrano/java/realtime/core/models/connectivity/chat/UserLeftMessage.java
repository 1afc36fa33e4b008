package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A user left a group.
 */
public class UserLeftMessage extends RalranoConnectivityMessage {
    private String groupId;
    private String userId;

    /**
     * The listener must implement ChatListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChatListener) listener).onChatGroupUserLeft(this);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }
}
