package com.ralrano.java.realtime.core.models.connectivity.matchmaking;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

import java.util.List;

/**
 * Sent while the request waits, whenever the players waiting with it change.
 */
public class MatchUpdateMessage extends RalranoConnectivityMessage {
    private String requestId;
    /**
     * Everyone now waiting for this match, this user included.
     */
    private List<MatchParticipant> participants;

    /**
     * The listener must implement MatchmakingListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((MatchmakingListener) listener).onMatchUpdate(this);
    }

    public String getRequestId() {
        return requestId;
    }

    public List<MatchParticipant> getParticipants() {
        return participants;
    }
}
