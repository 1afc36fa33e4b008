package com.ralrano.java.realtime.core.models.realtime;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A chat message a player sent to the whole match.
 */
public class MatchChatMessage extends RalranoMatchMessage {
    private String senderId;
    private String message;

    /**
     * The listener must implement MatchListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((MatchListener) listener).onMatchChat(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }
}
