package com.ralrano.java.realtime.core.models.realtime;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

import java.util.Map;

/**
 * An event another player of the match sent with sendEvent.
 */
public class MatchEventMessage extends RalranoMatchMessage {
    private String senderId;
    /**
     * The event's name, as sendEvent sent it; data is what it sent with it.
     */
    private String message;
    private Map<String, String> data;

    /**
     * The listener must implement MatchListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((MatchListener) listener).onMatchEvent(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getData() {
        return data;
    }
}
