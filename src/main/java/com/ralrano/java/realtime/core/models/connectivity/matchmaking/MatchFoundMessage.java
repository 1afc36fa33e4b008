package com.ralrano.java.realtime.core.models.connectivity.matchmaking;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

import java.util.List;

/**
 * The match made for a request: its players, and the match socket's address and match id from
 * which the match API is created.
 */
public class MatchFoundMessage extends RalranoConnectivityMessage {
    private String requestId;
    private String matchId;
    /**
     * The match socket's URL is "wss://" + address + "ws", so this ends with a slash, for example
     * "127.0.0.1:8443/".
     */
    private String address;
    private List<MatchParticipant> participants;

    /**
     * The listener must implement MatchmakingListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((MatchmakingListener) listener).onMatchFound(this);
    }

    public String getRequestId() {
        return requestId;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getAddress() {
        return address;
    }

    public List<MatchParticipant> getParticipants() {
        return participants;
    }
}
