/*
 * Sends game events and queries one leaderboard: the current player's rank, the top players, and
 * the players around the current player. Each query has a private builder that creates a Retrofit
 * call on the shared static gameApiService with the token from RalranoAuth. The blocking variant
 * runs that call through RalranoClient.executeRequestAndTasks, and the async variant enqueues it
 * with an adapted callback. setupGame is the only place gameApiService is assigned, so it must run
 * before any query; until then every builder throws a NullPointerException.
 */
package com.ralrano.java.internal;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;

public class RalranoGame {
    //region Events
    private static GameApiDefinition gameApiService;

    /**
     * A new Call is built on every use because a Retrofit Call can run only once, and the bearer
     * token is read each time a call is built.
     */
    private static Call<Void> sendEventCall(RalranoEvent event) {
        return gameApiService.sendEvent(RalranoAuth.getBearerPlusToken(), event);
    }

    public static RalranoResponse<Void> sendEvent(RalranoEvent event) {
        return RalranoClient.executeRequestAndTasks(sendEventCall(event), null);
    }

    public static void sendEventAsync(RalranoEvent event, final RalranoCallBack<Void> callBack) {
        // Returns at once; Retrofit later delivers the result to the adapted callback, so no
        // thread is blocked here.
        sendEventCall(event).enqueue(RalranoClient.<Void>toRetrofitCallBack(callBack, null));
    }
    //endregion

    //region LeaderBoards
    private static Call<RalranoLeaderBoard.LeaderBoardRank> leaderBoardRankCall(String leaderBoardId) {
        return gameApiService.getUserRankInLeaderBoard(RalranoAuth.getBearerPlusToken(), leaderBoardId);
    }

    public static RalranoResponse<RalranoLeaderBoard.LeaderBoardRank> playerRankInLeaderBoard(String leaderBoardId) {
        return RalranoClient.executeRequestAndTasks(leaderBoardRankCall(leaderBoardId), null);
    }

    public static void playerRankInLeaderBoardAsync(String leaderBoardId, final RalranoCallBack<RalranoLeaderBoard.LeaderBoardRank> callBack) {
        leaderBoardRankCall(leaderBoardId).enqueue(RalranoClient.<RalranoLeaderBoard.LeaderBoardRank>toRetrofitCallBack(callBack, null));
    }

    private static Call<RalranoLeaderBoard.LeaderBoardResponse> leaderBoardTopsCall(String leaderBoardId, int topK) {
        return gameApiService.getLeaderBoardTopPlayers(RalranoAuth.getBearerPlusToken(), leaderBoardId, topK);
    }

    public static RalranoResponse<RalranoLeaderBoard.LeaderBoardResponse>
    getLeaderBoardTopPlayers(String leaderBoardId, int topK) {
        return RalranoClient.executeRequestAndTasks(leaderBoardTopsCall(leaderBoardId, topK), null);
    }

    public static void getLeaderBoardTopPlayersAsync(String leaderBoardId, int topK
            , final RalranoCallBack<RalranoLeaderBoard.LeaderBoardResponse> callBack) {
        leaderBoardTopsCall(leaderBoardId, topK)
                .enqueue(RalranoClient.<RalranoLeaderBoard.LeaderBoardResponse>toRetrofitCallBack(callBack, null));
    }

    private static Call<RalranoLeaderBoard.LeaderBoardResponse> aroundMeCall(String leaderBoardId, int aroundCount) {
        return gameApiService.getAroundMePlayersInLeaderBoard(RalranoAuth.getBearerPlusToken(), leaderBoardId, aroundCount);
    }

    /**
     * returns up to (aroundCount * 2 + 1) ordered and ranked profiles centered to current user profile
     *
     * @param leaderBoardId leaderBoardId.
     * @param aroundCount   number of players to fetch before and after users current rank.
     * @return up to (aroundCount * 2 + 1) ordered and ranked profiles centered to current user profile
     */
    public static RalranoResponse<RalranoLeaderBoard.LeaderBoardResponse>
    getAroundMePlayersInLeaderBoard(String leaderBoardId, int aroundCount) {
        return RalranoClient.executeRequestAndTasks(aroundMeCall(leaderBoardId, aroundCount), null);
    }

    public static void getAroundMePlayersInLeaderBoardAsync(String leaderBoardId, int aroundCount
            , final RalranoCallBack<RalranoLeaderBoard.LeaderBoardResponse> callBack) {
        aroundMeCall(leaderBoardId, aroundCount)
                .enqueue(RalranoClient.<RalranoLeaderBoard.LeaderBoardResponse>toRetrofitCallBack(callBack, null));
    }
    //endregion

    static void setupGame(final String ralranoGameInstanceId) {
        // Every request sent by this client passes through this interceptor, so every game call
        // carries the instance id.
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // addHeader appends rather than replaces, so an Accept header already on the
                // request stays next to the JSON one.
                Request request = original.newBuilder()
                        .addHeader("X-Ralrano-Game-Id", ralranoGameInstanceId)
                        .addHeader("Accept", "application/json")
                        .build();

                return chain.proceed(request);
            }
        };

        // headerInterceptor is put on the builder before the builder is handed to
        // addDefaultInterceptorsToBuilder; both timeouts use DEFAULT_TIMEOUT counted in seconds.
        OkHttpClient okHttpClient = RalranoClient.addDefaultInterceptorsToBuilder(
                new OkHttpClient.Builder()
                        .addInterceptor(headerInterceptor)
                        .connectTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS))
                .build();

        // Calling setupGame again replaces the shared service; calls built earlier keep the client
        // and game id they were built with.
        gameApiService = RalranoClient.createRetrofit(
                RalranoClient.BASE_URL, "game/", okHttpClient).create(GameApiDefinition.class);
    }
}
