package com.ralrano.java.internal;

import static com.ralrano.java.TestBackend.await;
import static com.ralrano.java.TestBackend.loginNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrano.java.TestBackend;
import com.ralrano.java.annotation.EventName;
import com.ralrano.java.annotation.FieldName;
import com.ralrano.java.annotation.LeaderBoardId;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameTest {
    /**
     * The name comes from an annotated static constant. Both fields are sent under their annotated
     * names.
     */
    public static class Kill extends RalranoEvent {
        @EventName
        static final String NAME = "kill";
        @FieldName("points")
        int points;
        @FieldName("kills")
        int kills;
    }

    public static class RaceBoard extends RalranoLeaderBoard {
        @LeaderBoardId
        static final String ID = "race";
    }

    /**
     * The name comes from an annotated instance field. laps starts at 1, so one plain send scores
     * 1.
     */
    public static class Lap extends RalranoEvent {
        @EventName
        String eventName = "lap";
        @FieldName("laps")
        int laps = 1;
    }

    public static class LapBoard extends RalranoLeaderBoard {
        @LeaderBoardId
        String id = "lap";
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void eventsAreSentWithTheirAnnotatedFields() throws Exception {
        loginNewUser("eve");
        Kill kill = new Kill();
        kill.points = 3;
        kill.kills = 1;
        assertTrue(kill.send().isSuccessful());
        kill.points = 4;
        assertTrue(TestBackend.<Void>await(kill::sendInBackground).isSuccessful());
        // Scores list points then kills, summed over both sends: 3+4 = 7 and 1+1 = 2.
        assertEquals(Arrays.asList(7, 2), new RalranoLeaderBoard("kill").getPlayerRank().body().getScores());

        assertTrue(new Lap().send().isSuccessful());
        assertEquals(Collections.singletonList(1), new LapBoard().getPlayerRank().body().getScores());
    }

    @Test
    public void leaderboardRanksPlayersByTheirEventSums() throws Exception {
        // Totals are slow 5, fast 4+4 = 8 and last 1, so the order is fast, slow, last. "last"
        // logs in last and is the current player.
        String slow = loginNewUser("slow");
        race(5);
        String fast = loginNewUser("fast");
        race(4);
        race(4);
        String last = loginNewUser("last");
        race(1);
        RaceBoard board = new RaceBoard();
        // The rank is for the current player, last, with a score of 1.
        RalranoLeaderBoard.LeaderBoardRank rank = TestBackend.<RalranoLeaderBoard.LeaderBoardRank>await(board::getPlayerRankInBackground).body();
        assertEquals(3, rank.getRank());
        assertEquals(Collections.singletonList(1), rank.getScores());
        assertEquals(Arrays.asList(fast, slow), names(board.getTopPlayers(2).body()));
        // With a range of 1 the list holds the player just above and the current player. No one
        // ranks below last.
        assertEquals(Arrays.asList(slow, last), names(TestBackend.<RalranoLeaderBoard.LeaderBoardResponse>await(
                cb -> board.getPlayersAroundMeInBackground(1, cb)).body()));
        // The top player's score is fast's sum of two races, 8.
        assertEquals(Arrays.asList(8), board.getTopPlayers(1).body().getUsersProfile().get(0).getScores());
    }

    private static void race(int laps) {
        // Builds the event from an explicit name and field values instead of annotations.
        RalranoEvent race = new RalranoEvent("race", Collections.singletonList(new RalranoEvent.FieldValue("laps", laps)));
        assertTrue(race.send().isSuccessful());
    }

    private static List<String> names(RalranoLeaderBoard.LeaderBoardResponse response) {
        List<String> names = new java.util.ArrayList<>();
        for (RalranoLeaderBoard.UserProfile profile : response.getUsersProfile()) {
            names.add(profile.getUserBriefProfile().getUserName());
        }
        return names;
    }
}
