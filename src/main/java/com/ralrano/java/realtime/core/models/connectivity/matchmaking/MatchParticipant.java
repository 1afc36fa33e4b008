package com.ralrano.java.realtime.core.models.connectivity.matchmaking;

/**
 * One player of a match, or of a matchmaking request still waiting.
 */
public class MatchParticipant {
    private String userId;
    private String username;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
