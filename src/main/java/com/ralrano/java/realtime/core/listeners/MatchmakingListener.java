package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchNotFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchUpdateMessage;

/**
 * Callbacks for matchmaking events. Each matchmaking message class calls exactly one of these.
 */
public interface MatchmakingListener extends RalranoListener {
    void onMatchFound(MatchFoundMessage matchFoundMessage);

    void onMatchNotFound(MatchNotFoundMessage matchNotFoundMessage);

    void onMatchUpdate(MatchUpdateMessage matchUpdateMessage);
}
