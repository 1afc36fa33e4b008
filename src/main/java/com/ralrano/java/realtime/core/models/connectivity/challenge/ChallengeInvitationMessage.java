/*
 * Decoded from a pushed connectivity message; it reaches the app only through onMessageReceived,
 * which passes it to the listener's onChallengeInvitation.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;

import java.util.List;

/**
 * Invitation sent to each challenged user, with the challenge's full user list, minimum player
 * count and timing.
 */
public class ChallengeInvitationMessage extends RalranoConnectivityMessage {
    private String challengeId;
    private String challengerId;

    /**
     * Each entry carries that user's answer status, so users who have already answered show up as
     * accepted or declined.
     */
    private List<ChallengedUserInfo> challengedUsers;
    /**
     * Boxed, so an absent value stays null.
     */
    private Integer minPlayer;
    /**
     * Primitive, unlike minPlayer, so an absent value reads as 0 here and in waitTime.
     */
    private long creationDate;
    private long waitTime;

    /**
     * The listener must implement ChallengeListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChallengeListener) listener).onChallengeInvitation(this);
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getChallengerId() {
        return challengerId;
    }

    public List<ChallengedUserInfo> getChallengedUsers() {
        return challengedUsers;
    }

    public Integer getMinPlayer() {
        return minPlayer;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public long getWaitTime() {
        return waitTime;
    }
}
