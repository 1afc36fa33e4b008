package com.ralrano.java.realtime.core.models.realtime;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

import java.util.List;

/**
 * The result of the match, as a player sent it.
 */
public class MatchResultMessage extends RalranoMatchMessage {
    private String senderId;
    /**
     * The winners as sendMatchResult sent them.
     */
    private List<String> winners;

    /**
     * The listener must implement MatchListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((MatchListener) listener).onMatchResult(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public List<String> getWinners() {
        return winners;
    }
}
