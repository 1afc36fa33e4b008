/*
 * Represents a challenge-accepted notification. It carries the challenge id, the challenger, the
 * user who accepted, the challenged users, and the challenge's player minimum and timing values.
 * On receipt it forwards itself to ChallengeListener.onChallengeAccepted. Its getters and setters
 * store and return values without any validation.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;

import java.util.List;

public class ChallengeAcceptedMessage extends RalranoConnectivityMessage {
    private String challengeId;
    private String challengerId;
    private String acceptedId;

    /**
     * This field is null until set. The getter returns this same list reference, so changes made
     * through it show up in this message.
     */
    private List<ChallengedUserInfo> challengedUsers;
    /**
     * The field is boxed, so it is null when never set, and unboxing it into an int then throws
     * NullPointerException. The two long fields below default to 0 instead.
     */
    private Integer minPlayer;
    private long creationDate;
    private long waitTime;

    /**
     * The listener is cast without a check, so a listener that is not a ChallengeListener makes
     * this throw ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChallengeListener) listener).onChallengeAccepted(this);
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getChallengerId() {
        return challengerId;
    }

    public void setChallengerId(String challengerId) {
        this.challengerId = challengerId;
    }

    public String getAcceptedId() {
        return acceptedId;
    }

    public void setAcceptedId(String acceptedId) {
        this.acceptedId = acceptedId;
    }

    public List<ChallengedUserInfo> getChallengedUsers() {
        return challengedUsers;
    }

    public void setChallengedUsers(List<ChallengedUserInfo> challengedUsers) {
        this.challengedUsers = challengedUsers;
    }

    public Integer getMinPlayer() {
        return minPlayer;
    }

    public void setMinPlayer(Integer minPlayer) {
        this.minPlayer = minPlayer;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

}
