/*
 * A plain data holder with the same challenge fields as ChallengeAcceptedMessage except
 * acceptedId: the challenge and challenger ids, the challenged users, the player minimum, and the
 * creation and wait values. It does not extend RalranoConnectivityMessage and has no
 * onMessageReceived, so it is not dispatched to any listener. Its accessors store and return
 * values unchecked.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import java.util.List;

public class PendingChallengeInfo {
    private String challengeId;
    private String challengerId;

    /**
     * The getter returns this same list reference rather than a copy.
     */
    private List<ChallengedUserInfo> challengedUsers;
    /**
     * The field is boxed, so it is null until set, and unboxing it then throws
     * NullPointerException, whereas the long fields start at 0.
     */
    private Integer minPlayer;
    private long creationDate;
    private long waitTime;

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
