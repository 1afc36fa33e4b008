package com.ralrano.java.internal;

import com.ralrano.java.annotation.LeaderBoardId;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Holds a leaderboard id and forwards ranking queries for it to RalranoGame.
 */
public class RalranoLeaderBoard {

    public String leaderBoardId;
    // The annotated field of a subclass, read when the id is first used: the no-arg constructor
    // runs before the subclass's field initializers.
    private transient Field leaderBoardIdField;

    public void setLeaderBoardId(String leaderBoardId) {
        this.leaderBoardId = leaderBoardId;
    }

    public String getLeaderBoardId() {
        try {
            if (leaderBoardId == null && leaderBoardIdField != null)
                leaderBoardId = (String) leaderBoardIdField.get(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return leaderBoardId;
    }

    /**
     * Only for direct instances. Subclasses must use the no-arg constructor, which takes the id
     * from an annotated field.
     */
    public RalranoLeaderBoard(String leaderBoardId) {
        if (!getClass().equals(RalranoLeaderBoard.class)) {
            throw new IllegalStateException("This constructor must not be called from a child class. Use empty constructor instead.");
        }
        this.leaderBoardId = leaderBoardId;
    }

    /**
     * Only fields declared on the runtime class itself are scanned; inherited fields are not. If
     * several fields carry the annotation, the last one visited wins, and getDeclaredFields has no
     * fixed order.
     */
    public RalranoLeaderBoard() {
        try {
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field f : fields) {
                if (f.getAnnotation(LeaderBoardId.class) != null) {
                    f.setAccessible(true);
                    leaderBoardIdField = f;
                    leaderBoardId = (String) f.get(this);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking; uses the id of the annotated field or the one set through setLeaderBoardId.
     */
    public RalranoResponse<LeaderBoardRank> getPlayerRank() {
        return RalranoGame.playerRankInLeaderBoard(getLeaderBoardId());
    }

    public void getPlayerRankInBackground(RalranoCallBack<LeaderBoardRank> callBack) {
        RalranoGame.playerRankInLeaderBoardAsync(getLeaderBoardId(), callBack);
    }

    /**
     * Get top users ordered list
     *
     * @param topK count of top users in list
     */
    public RalranoResponse<LeaderBoardResponse> getTopPlayers(int topK) {
        return RalranoGame.getLeaderBoardTopPlayers(getLeaderBoardId(), topK);
    }

    /**
     * Get top users ordered list
     *
     * @param topK count of top users in list
     */
    public void getTopPlayersInBackground(int topK, final RalranoCallBack<LeaderBoardResponse> callBack) {
        RalranoGame.getLeaderBoardTopPlayersAsync(getLeaderBoardId(), topK, callBack);
    }

    /**
     * returns up to (aroundCount * 2 + 1) ordered and ranked profiles centered to current user profile
     *
     * @param aroundCount number of players to fetch before and after users current rank.
     */
    public RalranoResponse<LeaderBoardResponse> getPlayersAroundMe(int aroundCount) {
        return RalranoGame.getAroundMePlayersInLeaderBoard(getLeaderBoardId(), aroundCount);
    }

    /**
     * returns up to (aroundCount * 2 + 1) ordered and ranked profiles centered to current user profile in background
     *
     * @param aroundCount number of players to fetch before and after users current rank.
     * @param callBack {@link RalranoCallBack}
     */
    public void getPlayersAroundMeInBackground(int aroundCount, final RalranoCallBack<LeaderBoardResponse> callBack) {
        RalranoGame.getAroundMePlayersInLeaderBoardAsync(getLeaderBoardId(), aroundCount, callBack);
    }

    /**
     * Response types filled by JSON deserialization. They expose only getters.
     */
    public static final class UserProfile {
        private UserBriefProfile userBriefProfile;
        private List<Integer> scores;

        public UserBriefProfile getUserBriefProfile() {
            return userBriefProfile;
        }

        public List<Integer> getScores() {
            return scores;
        }

        public static class UserBriefProfile {
            private String firstName;
            private String userId;
            private String userName;

            public String getFirstName() {
                return firstName;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserId() {
                return userId;
            }
        }
    }

    public static class LeaderBoardResponse {
        private String message;
        private List<UserProfile> usersProfile;

        public List<UserProfile> getUsersProfile() {
            return usersProfile;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Rank and scores of the current player in one leaderboard.
     */
    public static class LeaderBoardRank {
        private int rank;
        private List<Integer> scores;

        public int getRank() {
            return rank;
        }

        public List<Integer> getScores() {
            return scores;
        }
    }
}
