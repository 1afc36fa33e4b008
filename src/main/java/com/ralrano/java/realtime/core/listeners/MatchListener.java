package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.realtime.DirectMessage;
import com.ralrano.java.realtime.core.models.realtime.MatchChatMessage;
import com.ralrano.java.realtime.core.models.realtime.MatchEventMessage;
import com.ralrano.java.realtime.core.models.realtime.MatchResultMessage;

/**
 * Callbacks for what the other players of a match send. Each match message class calls exactly
 * one of these.
 */
public interface MatchListener extends RalranoListener {
    void onMatchEvent(MatchEventMessage matchEventMessage);

    void onDirectMessage(DirectMessage directMessage);

    void onMatchChat(MatchChatMessage matchChatMessage);

    void onMatchResult(MatchResultMessage matchResultMessage);
}
