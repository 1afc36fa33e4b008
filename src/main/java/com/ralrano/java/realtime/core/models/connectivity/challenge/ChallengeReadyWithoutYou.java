/*
 * Notification carrying only a challenge id. On receipt it calls
 * ChallengeListener.onChallengeWithoutYou, whose name differs from this class, and it throws
 * ClassCastException if the listener is not a ChallengeListener.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;

public class ChallengeReadyWithoutYou extends RalranoConnectivityMessage {
    private String challengeId;

    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChallengeListener) listener).onChallengeWithoutYou(this);
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }
}
