/*
 * Implements every realtime listener interface at once and puts each callback's argument into one
 * blocking queue in arrival order. Tests then wait for a given message type with next, which drops
 * anything of another type that arrives first. A disconnect carries no message, so it is recorded
 * as the string "disconnected" and waited for as a String.
 */
package com.ralrano.java.realtime;

import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.connectivity.challenge.*;
import com.ralrano.java.realtime.core.models.connectivity.chat.*;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.*;
import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;
import com.ralrano.java.realtime.core.models.realtime.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Every listener of the realtime SDK at once: keeps what it hears, in order. */
class Heard implements ChallengeListener, ChatListener, MatchmakingListener, MatchListener, RealtimeSdkListener {
    /**
     * Filled on whatever thread the SDK calls back on and drained by the test thread; the queue is
     * unbounded, so add never blocks a callback.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    /** The next message of this type heard (others before it are passed over), waiting at most 5 s. */
    <T> T next(Class<T> type) throws InterruptedException {
        // Each poll waits up to 5 s afresh, so the total wait grows while unmatched messages keep
        // arriving; every skipped message is gone for later calls.
        for (Object o = heard.poll(5, TimeUnit.SECONDS); o != null; o = heard.poll(5, TimeUnit.SECONDS))
            if (type.isInstance(o))
                return type.cast(o);
        // Reached when a poll returns null, meaning nothing at all arrived within 5 s.
        throw new AssertionError("not heard: " + type.getSimpleName());
    }

    /**
     * Recorded as a plain string, which is why tests wait for it with next(String.class).
     */
    public void onDisconnect() { heard.add("disconnected"); }
    public void onException(ExceptionMessage m) { heard.add(m); }
    public void onChallengeAccepted(ChallengeAcceptedMessage m) { heard.add(m); }
    public void onChallengeCanceled(ChallengeCanceledMessage m) { heard.add(m); }
    public void onChallengeDeclined(ChallengeDeclinedMessage m) { heard.add(m); }
    public void onChallengeExpired(ChallengeExpiredMessage m) { heard.add(m); }
    public void onChallengeImpossible(ChallengeImpossibleMessage m) { heard.add(m); }
    public void onChallengeInvitation(ChallengeInvitationMessage m) { heard.add(m); }
    public void onChallengeReady(ChallengeReadyMessage m) { heard.add(m); }
    public void onChallengeWithoutYou(ChallengeReadyWithoutYou m) { heard.add(m); }
    public void onChatMessage(SimpleChatMessage m) { heard.add(m); }
    public void onChatInvitation(ChatInvitationMessage m) { heard.add(m); }
    public void onChatGroupUserAdded(UserAddedMessage m) { heard.add(m); }
    public void onChatGroupUserJoined(UserJoinedMessage m) { heard.add(m); }
    public void onChatGroupUserLeft(UserLeftMessage m) { heard.add(m); }
    public void onChatGroupUserRemoved(UserRemovedMessage m) { heard.add(m); }
    public void onMatchFound(MatchFoundMessage m) { heard.add(m); }
    public void onMatchNotFound(MatchNotFoundMessage m) { heard.add(m); }
    public void onMatchUpdate(MatchUpdateMessage m) { heard.add(m); }
    public void onMatchEvent(MatchEventMessage m) { heard.add(m); }
    public void onDirectMessage(DirectMessage m) { heard.add(m); }
    public void onMatchChat(MatchChatMessage m) { heard.add(m); }
    public void onMatchResult(MatchResultMessage m) { heard.add(m); }
}
