package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A user was removed from a group by one of its owners.
 */
public class UserRemovedMessage extends RalranoConnectivityMessage {
    private String groupId;
    /**
     * The user removed.
     */
    private String userId;
    /**
     * The owner who removed them.
     */
    private String callerId;

    /**
     * The listener must implement ChatListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChatListener) listener).onChatGroupUserRemoved(this);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCallerId() {
        return callerId;
    }
}
