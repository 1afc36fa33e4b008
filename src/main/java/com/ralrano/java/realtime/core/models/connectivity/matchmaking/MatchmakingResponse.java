package com.ralrano.java.realtime.core.models.connectivity.matchmaking;

/**
 * Answer to a matchmaking request. Every later matchmaking message for this request carries the
 * same requestId; cancellation takes it too.
 */
public class MatchmakingResponse {
    private String requestId;

    public String getRequestId() {
        return requestId;
    }
}
