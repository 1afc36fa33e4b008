/*
 * Carries only the id of a canceled challenge and hands itself to
 * ChallengeListener.onChallengeCanceled on receipt. The id is readable through getChallengeId and
 * stays null until assigned.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;

public class ChallengeCanceledMessage extends RalranoConnectivityMessage {
    private String challengeId;

    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((ChallengeListener) listener).onChallengeCanceled(this);
    }

    public String getChallengeId() {
        return challengeId;
    }

}
