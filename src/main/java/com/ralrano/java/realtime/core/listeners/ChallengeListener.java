/*
 * Declares the callbacks a client implements to receive challenge events. Each challenge message
 * class calls exactly one of these from its onMessageReceived and passes itself, so the argument
 * is the message that triggered the call.
 */
package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeAcceptedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeCanceledMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeDeclinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeExpiredMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeImpossibleMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyWithoutYou;

/**
 * Extending RalranoListener lets an instance travel as a general listener. The messages cast it
 * back to this type, so a listener that does not implement this interface raises
 * ClassCastException when a challenge message is dispatched.
 */
public interface ChallengeListener extends RalranoListener {
    void onChallengeAccepted(ChallengeAcceptedMessage challengeAcceptedMessage);

    void onChallengeCanceled(ChallengeCanceledMessage challengeCanceledMessage);

    void onChallengeDeclined(ChallengeDeclinedMessage challengeDeclinedMessage);

    void onChallengeExpired(ChallengeExpiredMessage challengeExpiredMessage);

    void onChallengeImpossible(ChallengeImpossibleMessage challengeImpossibleMessage);

    void onChallengeInvitation(ChallengeInvitationMessage challengeInvitationMessage);

    void onChallengeReady(ChallengeReadyMessage challengeReadyMessage);

    /**
     * The method name differs from its message class: ChallengeReadyWithoutYou is the class that
     * calls it, so trace this callback by its parameter type.
     */
    void onChallengeWithoutYou(ChallengeReadyWithoutYou challengeReadyWithoutYou);
}
