package com.ralrano.java.realtime.core.models.realtime;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A message another player of the match sent to this user alone.
 */
public class DirectMessage extends RalranoMatchMessage {
    private String senderId;
    private String message;

    /**
     * The listener must implement MatchListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((MatchListener) listener).onDirectMessage(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }
}
