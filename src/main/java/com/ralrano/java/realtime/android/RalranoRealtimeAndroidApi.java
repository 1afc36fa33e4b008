package com.ralrano.java.realtime.android;

import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;

/**
 * Creates the one connectivity api of the process, and from it the one match api, where the
 * android wrappers read them.
 */
public class RalranoRealtimeAndroidApi {

    /**
     * Called by RalranoClient.init with the connectivity id of the game.
     */
    public static void initialize(final String connectivityId) {
        RalranoConnectivityAndroidApiWrapper.ralranoConnectivityApi = new RalranoConnectivityAndroidApi(new AndroidPlatform()) {
            @Override
            protected String getConnectivityId() {
                return connectivityId;
            }

            @Override
            protected void generateRealtimeMatch(MatchFoundMessage matchFoundMessage) {
                createMatch(matchFoundMessage.getAddress(), matchFoundMessage.getMatchId(), connectivityId);
            }

            @Override
            protected void generateRealtimeMatch(ChallengeReadyMessage challengeReadyMessage) {
                createMatch(challengeReadyMessage.getAddress(), challengeReadyMessage.getMatchId(), connectivityId);
            }
        };
    }

    private static void createMatch(String address, String matchId, final String connectivityId) {
        RalranoMatchAndroidApiWrapper.ralranoMatchApi = new RalranoMatchAndroidApi(address, matchId) {
            @Override
            protected String getConnectivityId() {
                return connectivityId;
            }
        };
    }
}
