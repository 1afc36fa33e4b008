/*
 * Notification that a challenge is impossible, holding only its id. On receipt it passes itself to
 * ChallengeListener.onChallengeImpossible, and it fails with ClassCastException if the listener is
 * not a ChallengeListener.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;

public class ChallengeImpossibleMessage extends RalranoConnectivityMessage {
    private String challengeId;

    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChallengeListener) listener).onChallengeImpossible(this);
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }
}
