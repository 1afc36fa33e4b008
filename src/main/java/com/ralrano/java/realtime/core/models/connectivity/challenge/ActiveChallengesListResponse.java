package com.ralrano.java.realtime.core.models.connectivity.challenge;

import java.util.List;

/**
 * The user's challenges that are still waiting for answers.
 */
public class ActiveChallengesListResponse {
    private List<PendingChallengeInfo> challenges;

    public List<PendingChallengeInfo> getChallenges() {
        return challenges;
    }
}
