package com.ralrano.java.realtime.core.models.connectivity.matchmaking;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * The request waited too long and was dropped. Carries only the request id.
 */
public class MatchNotFoundMessage extends RalranoConnectivityMessage {
    private String requestId;

    /**
     * The listener must implement MatchmakingListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((MatchmakingListener) listener).onMatchNotFound(this);
    }

    public String getRequestId() {
        return requestId;
    }
}
