/*
 * Notification that a challenge is ready. It carries the challenge id, the participants as
 * MatchParticipant entries (the same type used by matchmaking), an address, an extra message and a
 * match id, all exposed through getters only. On receipt it passes itself to
 * ChallengeListener.onChallengeReady.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchParticipant;

import java.util.List;

public class ChallengeReadyMessage extends RalranoConnectivityMessage {
    private String challengeId;
    /**
     * This field is null until populated. The getter returns this same list, so changes made
     * through it alter the message.
     */
    private List<MatchParticipant> participants;
    private String address;
    private String extraMessage;
    private String matchId;
    private String realtimeChallengeId;

    /**
     * This is an unchecked cast: a listener of another type raises ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChallengeListener) listener).onChallengeReady(this);
    }

    public List<MatchParticipant> getParticipants() {
        return participants;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getAddress() {
        return address;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public String getMatchId() {
        return matchId;
    }

}
