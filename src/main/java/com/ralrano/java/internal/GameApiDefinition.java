/*
 * Retrofit interface for game calls, each carrying the caller's bearer in the AUTHORIZATION
 * header. Leaderboard calls put the board id in the path, and sendEvent posts the event serialized
 * as a JSON body.
 */
package com.ralrano.java.internal;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The calls of the game controller, as RalranoGame makes them.
 */
interface GameApiDefinition {
    @POST("event")
    Call<Void> sendEvent(@Header(RalranoAuth.AUTHORIZATION) String bearer, @Body RalranoEvent event);

    @GET("leaderboard/{leaderBoardId}/rank")
    Call<RalranoLeaderBoard.LeaderBoardRank> getUserRankInLeaderBoard(
            @Header(RalranoAuth.AUTHORIZATION) String bearer, @Path("leaderBoardId") String leaderBoardId);

    /**
     * topK is sent as a query parameter, e.g. ?topK=3 for the call in Example.
     */
    @GET("leaderboard/{leaderBoardId}/top")
    Call<RalranoLeaderBoard.LeaderBoardResponse> getLeaderBoardTopPlayers(
            @Header(RalranoAuth.AUTHORIZATION) String bearer, @Path("leaderBoardId") String leaderBoardId,
            @Query("topK") int topK);

    /**
     * aroundCount is sent as a query parameter, like topK.
     */
    @GET("leaderboard/{leaderBoardId}/around-me")
    Call<RalranoLeaderBoard.LeaderBoardResponse> getAroundMePlayersInLeaderBoard(
            @Header(RalranoAuth.AUTHORIZATION) String bearer, @Path("leaderBoardId") String leaderBoardId,
            @Query("aroundCount") int aroundCount);
}
