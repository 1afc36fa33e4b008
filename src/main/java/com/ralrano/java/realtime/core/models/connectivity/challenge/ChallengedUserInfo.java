package com.ralrano.java.realtime.core.models.connectivity.challenge;

/**
 * One challenged user and how far they have answered.
 */
public class ChallengedUserInfo {
    private String userId;
    /**
     * "WAITING" until the user answers, then "ACCEPTED" or "DECLINED".
     */
    private String status;

    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }
}
