package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * An invitation to join a group.
 */
public class ChatInvitationMessage extends RalranoConnectivityMessage {
    private String groupId;
    private String groupName;
    /**
     * The user who sent the invitation.
     */
    private String callerId;

    /**
     * The listener must implement ChatListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChatListener) listener).onChatInvitation(this);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCallerId() {
        return callerId;
    }
}
