package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A chat message, to the user or to one of the user's groups.
 */
public class SimpleChatMessage extends RalranoConnectivityMessage {
    private String senderId;
    /**
     * The user it was sent to; null for a message to a group.
     */
    private String receiverId;
    /**
     * The group it was sent to; null for a message to a user.
     */
    private String groupId;
    private String message;
    /**
     * When the server took it, in milliseconds since the epoch.
     */
    private long date;

    /**
     * The listener must implement ChatListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChatListener) listener).onChatMessage(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMessage() {
        return message;
    }

    public long getDate() {
        return date;
    }
}
