/*
 * Drives the SDK's connectivity and match wrappers end to end against the test backend, with Peers
 * standing in for other players and a single Heard collecting everything the SDK's listeners
 * receive. Before each test, three users log in, the SDK's own last, and the shared platform layer
 * is replaced by one whose senders release a semaphore after each sendFast, so tests can wait for
 * acknowledgements. Each test connects what it needs, exchanges requests and pushes between the
 * SDK and the peers, and asserts on replies and on heard messages. After each test every
 * connection is closed.
 */
package com.ralrano.java.realtime;

import com.google.gson.JsonObject;
import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.TestBackend;
import com.ralrano.java.internal.RalranoAuth;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.android.AndroidPlatform;
import com.ralrano.java.realtime.android.RalranoConnectivityAndroidApiWrapper;
import com.ralrano.java.realtime.android.RalranoMatchAndroidApiWrapper;
import com.ralrano.java.realtime.core.ConnectorClient;
import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.RalranoSender;
import com.ralrano.java.realtime.core.models.connectivity.challenge.*;
import com.ralrano.java.realtime.core.models.connectivity.chat.*;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.*;
import com.ralrano.java.realtime.core.models.realtime.*;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Jobs 14 to 19 through the SDK's wrappers, against the realtime stand-in; the other players are Peers. */
public class RealtimeTest {
    private final RalranoConnectivityAndroidApiWrapper connectivity = new RalranoConnectivityAndroidApiWrapper();
    private final RalranoMatchAndroidApiWrapper match = new RalranoMatchAndroidApiWrapper();
    /**
     * One recorder for every listener of both wrappers, so a test waits on a single queue.
     */
    private final Heard heard = new Heard();
    /** Released as each message the SDK sends without waiting (its acknowledgements) has left. */
    private final Semaphore sentFast = new Semaphore(0);
    /**
     * Peers built from their own logins' tokens; third only connects in the test that needs three
     * players.
     */
    private Peer peer, third;
    /**
     * The user id of the SDK's own login, compared with ids in replies and pushes.
     */
    private String me;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, so tests share one backend and keep their names apart with
        // nanoTime.
        TestBackend.start();
    }

    /** Two other users, then the SDK's own (the SDK keeps one login), not yet connected. */
    @Before
    public void login() throws Exception {
        // Each login replaces the SDK's stored token, so each peer captures its token right after
        // its login, and "me" goes last so that the SDK acts as that user.
        TestBackend.loginNewUser("peer");
        peer = new Peer(RalranoAuth.getAccessToken());
        TestBackend.loginNewUser("third");
        third = new Peer(RalranoAuth.getAccessToken());
        TestBackend.loginNewUser("me");
        me = TestBackend.standIn().userForToken(RalranoAuth.getAccessToken())[0];
        // Listeners are registered before any connect, so no push arrives unheard.
        connectivity.setRealtimeSdkListener(heard);
        connectivity.setMatchmakingListener(heard);
        connectivity.setChallengeListener(heard);
        connectivity.setChatListener(heard);
        // The SDK's own platform (shared by every connector), counting what it sends without waiting.
        new ConnectorClient(null).setPlatformAbstractionLayer(new AndroidPlatform() {
            @Override
            public RalranoSender getSender(ConnectorClient client, String destination, Map<String, Object> body) {
                return new RalranoSender(client, destination, null, body, null) {
                    @Override
                    public void sendFast() {
                        super.sendFast();
                        sentFast.release();
                    }
                };
            }
        });
    }

    @After
    public void disconnect() {
        // Runs after every test, including ones that never connected; Peer.close then does
        // nothing.
        connectivity.disconnect();
        peer.close();
        third.close();
    }

    private void connect() throws Exception {
        // The connect reply names the SDK's own user, checked before the peer joins.
        assertEquals(me, connectivity.connect().body().getUserId());
        peer.connect();
    }

    /** Connects the match that the last MatchFound or ChallengeReady created, listening to it. */
    private void connectMatch() {
        match.setMatchListener(heard);
        match.setRealtimeSdkListener(heard);
        // Connects to the match from the most recent MatchFound or ChallengeReady.
        assertTrue(match.connect().isSuccessful());
    }

    @Test
    public void connectsDisconnectsAndHearsADisconnectItDidNotAskFor() throws Exception {
        // Before connecting, the request is answered with the WebSocketNotConnected code instead
        // of being sent.
        RalranoResponse<MatchmakingResponse> notConnected = connectivity.requestMatchmaking("p", 1, null);
        assertEquals(HttpStatusCode.WebSocketNotConnected.code(), notConnected.code());

        assertEquals(me, connectivity.connect().body().getUserId());
        // A second connect while already connected is refused.
        assertFalse(connectivity.connect().isSuccessful());
        assertTrue(connectivity.disconnect().isSuccessful());
        assertTrue(connectivity.connect().isSuccessful());
        // The same user connecting elsewhere takes the connection over.
        new Peer(RalranoAuth.getAccessToken()).connect();
        // The takeover reaches the SDK as onDisconnect, which Heard records as a string.
        assertEquals("disconnected", heard.next(String.class));
    }

    @Test
    public void matchmakingUpdatesThenFindsAMatchThatCreatesTheMatchApi() throws Exception {
        connect();
        String game = "game" + System.nanoTime();
        String requestId = connectivity.requestMatchmaking(game, 10, "eu").body().getRequestId();
        // The first update lists the SDK's user as the first participant.
        assertEquals(me, heard.next(MatchUpdateMessage.class).getParticipants().get(0).getUserId());
        // Skill 12 against 10 with the same "eu" metadata still lets the two requests match.
        peer.request("/app/MatchmakingRequest", "matchmakingName", game, "skill", 12, "metaData", "eu");

        MatchFoundMessage found = heard.next(MatchFoundMessage.class);
        assertEquals(requestId, found.getRequestId());
        // Participants are in request order: the SDK's user first, then the peer.
        assertEquals(peer.userId, found.getParticipants().get(1).getUserId());
        // Both sides are pushed the same match id.
        assertEquals(found.getMatchId(), peer.next(".MatchFoundMessage").get("matchId").getAsString());
        connectMatch();
        assertTrue(match.disconnect().isSuccessful());
    }

    @Test
    public void matchmakingNotFoundCancelAndAFailureAnswered() throws Exception {
        connect();
        String game = "game" + System.nanoTime();
        String alone = connectivity.requestMatchmaking(game, 10, null).body().getRequestId();
        // With no second player on this name, the request ends in MatchNotFound.
        assertEquals(alone, heard.next(MatchNotFoundMessage.class).getRequestId());

        String canceled = connectivity.requestMatchmaking(game, 10, null).body().getRequestId();
        assertTrue(connectivity.cancelMatchmaking(game, canceled).isSuccessful());
        RalranoResponse<Void> again = connectivity.cancelMatchmaking(game, canceled);
        // Cancelling the same request again gives 404, with the request id in the message.
        assertEquals(404, again.code());
        assertTrue(again.message().contains(canceled));
    }

    @Test
    public void dropsAMatchmakingPushForARequestItNeverMade() throws Exception {
        String first = "game" + System.nanoTime(), second = first + "b";
        // The same user asks on another connection, which connecting the SDK then replaces.
        new Peer(RalranoAuth.getAccessToken()).connect().request("/app/MatchmakingRequest", "matchmakingName", first, "skill", 1);
        // Connecting replaces that earlier connection, and the peer then matches the earlier
        // request on the first name, giving a MatchFound for a request the SDK never made; the
        // next MatchFound heard must be the one for its own request on the second name.
        connect();
        peer.request("/app/MatchmakingRequest", "matchmakingName", first, "skill", 1);
        String mine = connectivity.requestMatchmaking(second, 1, null).body().getRequestId();
        peer.request("/app/MatchmakingRequest", "matchmakingName", second, "skill", 1);
        assertEquals(mine, heard.next(MatchFoundMessage.class).getRequestId());
    }

    @Test
    public void challengeAcceptedBecomesReadyAndCreatesTheMatch() throws Exception {
        connect();
        // The peer challenges the SDK's user with a 30 s wait.
        JsonObject challenge = peer.request("/app/ChallengeRequest", "challengedUsers", Collections.singletonList(me), "waitTime", 30);
        String id = challenge.get("challengeId").getAsString();
        assertEquals(peer.userId, heard.next(ChallengeInvitationMessage.class).getChallengerId());
        assertEquals(id, connectivity.requestListOfActiveChallenges().body().getChallenges().get(0).getChallengeId());
        // Accepting makes both players present, which is what produces ChallengeReady below.
        assertTrue(connectivity.acceptChallenge(id).isSuccessful());

        assertEquals(me, peer.next(".ChallengeAcceptedMessage").get("acceptedId").getAsString());
        ChallengeReadyMessage ready = heard.next(ChallengeReadyMessage.class);
        assertEquals(2, ready.getParticipants().size());
        assertEquals(ready.getMatchId(), peer.next(".ChallengeReadyMessage").get("matchId").getAsString());
        connectMatch();
        assertTrue(match.disconnect().isSuccessful());
    }

    @Test
    public void challengeDeclinedImpossibleCanceledExpiredAndReadyWithoutYou() throws Exception {
        connect();
        List<String> them = Collections.singletonList(peer.userId);
        String declined = connectivity.requestChallenge(them, 30, null).body().getChallengeId();
        assertEquals(declined, peer.next(".ChallengeInvitationMessage").get("challengeId").getAsString());
        peer.request("/app/DeclineChallenge", "challengeId", declined);
        assertEquals(peer.userId, heard.next(ChallengeDeclinedMessage.class).getDeclinedId());
        // Once the only challenged user declines, the challenge is also reported impossible.
        assertEquals(declined, heard.next(ChallengeImpossibleMessage.class).getChallengeId());

        String canceled = connectivity.requestChallenge(them, 30, null).body().getChallengeId();
        // Only the challenger may cancel: the peer's attempt is answered with an exception
        // carrying 403.
        JsonObject notYours = peer.request("/app/ChallengeCancellation", "challengeId", canceled);
        assertEquals(403, notYours.getAsJsonObject("exception").get("code").getAsInt());
        assertTrue(connectivity.cancelChallenge(canceled).isSuccessful());
        assertEquals(canceled, peer.next(".ChallengeCanceledMessage").get("challengeId").getAsString());

        // A 1 s wait expires well inside Heard's 5 s poll.
        String expired = connectivity.requestChallenge(them, 1, null).body().getChallengeId();
        assertEquals(expired, heard.next(ChallengeExpiredMessage.class).getChallengeId());

        third.connect();
        // With minPlayer 1, the third player's acceptance alone makes the challenge ready without
        // the SDK's user, who hears ChallengeReadyWithoutYou, and no active challenge is left.
        String id = peer.request("/app/ChallengeRequest", "challengedUsers", Arrays.asList(me, third.userId),
                "waitTime", 30, "minPlayer", 1).get("challengeId").getAsString();
        third.request("/app/AcceptChallenge", "challengeId", id);
        assertEquals(third.userId, heard.next(ChallengeAcceptedMessage.class).getAcceptedId());
        assertEquals(id, heard.next(ChallengeReadyWithoutYou.class).getChallengeId());
        assertTrue(connectivity.requestListOfActiveChallenges().body().getChallenges().isEmpty());
    }

    @Test
    public void groupMembersManagedAndAGroupMessageHeardAndAcknowledged() throws Exception {
        connect();
        String group = connectivity.createChatGroup("club", ChatGroupType.Private).body().getGroupId();
        assertTrue(connectivity.requestListOfChatGroups().body().getGroups().stream().anyMatch(g -> g.getGroupId().equals(group)));
        // A private group cannot be joined without an invitation, so the peer gets 403.
        assertEquals(403, peer.request("/app/chat/group/join", "groupId", group).getAsJsonObject("exception").get("code").getAsInt());
        assertTrue(connectivity.addMemberToChatGroup(group, peer.userId).isSuccessful());
        assertEquals(peer.userId, heard.next(UserAddedMessage.class).getUserId());
        assertTrue(connectivity.addOwnerToChatGroup(group, peer.userId).isSuccessful());
        // Owners are listed in the order they became owners: creator first.
        assertEquals(Arrays.asList(me, peer.userId), connectivity.requestListOfChatGroupMembers(group).body().getOwners());

        peer.request("/app/chat/group/send", "groupId", group, "message", "hello club");
        assertEquals("hello club", heard.next(SimpleChatMessage.class).getMessage());
        // Both pushes heard (the member added, the message) are acknowledged, so none waits as offline.
        assertTrue(sentFast.tryAcquire(2, 5, TimeUnit.SECONDS));
        // Already acknowledged, so nothing is waiting as offline.
        assertTrue(connectivity.requestOfflineMessages().body().getMessageList().isEmpty());

        assertTrue(connectivity.removeMemberFromChatGroup(group, peer.userId).isSuccessful());
        assertEquals(peer.userId, heard.next(UserRemovedMessage.class).getUserId());
        // After removal, the peer comes back through an invitation and a join, then leaves, and
        // each step pushes its own message.
        assertTrue(connectivity.inviteUserToChatGroup(group, peer.userId).isSuccessful());
        assertEquals(me, peer.next(".ChatGroupInvitationMessage").get("callerId").getAsString());
        peer.request("/app/chat/group/join", "groupId", group);
        assertEquals(peer.userId, heard.next(UserJoinedMessage.class).getUserId());
        peer.request("/app/chat/group/leave", "groupId", group);
        assertEquals(peer.userId, heard.next(UserLeftMessage.class).getUserId());
    }

    @Test
    public void requestsSentAtOnceEachGetTheirOwnAnswer() throws Exception {
        connect();
        // Twelve threads wait at the barrier and then all create groups together; each reply must
        // pair with its own request, so thread i's group id must name "at once i".
        int count = 12;
        CyclicBarrier together = new CyclicBarrier(count);
        List<Callable<String>> creations = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String name = "at once " + i;
            creations.add(() -> {
                together.await();
                return connectivity.createChatGroup(name, ChatGroupType.Private).body().getGroupId();
            });
        }
        ExecutorService threads = Executors.newFixedThreadPool(count);
        List<Future<String>> groupIds = threads.invokeAll(creations);
        // invokeAll has already waited for every task; shutdown only ends the pool's threads.
        threads.shutdown();
        Map<String, String> names = new HashMap<>();
        for (ChatGroupsListResponse.ChatGroup group : connectivity.requestListOfChatGroups().body().getGroups())
            names.put(group.getGroupId(), group.getName());
        for (int i = 0; i < count; i++) assertEquals("at once " + i, names.get(groupIds.get(i).get()));
    }

    @Test
    public void chatToAnOfflineUserIsReadBackOnceAndKeptInHistory() throws Exception {
        // Taken before any chat, so both histories below include everything sent in this test.
        long since = System.currentTimeMillis();
        // The peer writes before the SDK connects, so the message is stored as offline.
        peer.connect().request("/app/chat/send", "userId", me, "message", "while you were away");
        assertEquals(me, connectivity.connect().body().getUserId());
        List<RalranoConnectivityMessage> offline = connectivity.requestOfflineMessages().body().getMessageList();
        assertEquals("while you were away", ((SimpleChatMessage) offline.get(0)).getMessage());
        assertTrue(sentFast.tryAcquire(5, TimeUnit.SECONDS)); // the list's acknowledgement
        // Acknowledged by the permit above, so a second read comes back empty.
        assertTrue(connectivity.requestOfflineMessages().body().getMessageList().isEmpty());

        assertTrue(connectivity.sendChatToUser(peer.userId, "back now").isSuccessful());
        assertEquals(me, peer.next(".SimpleChatMessage").get("senderId").getAsString());
        // User history holds both directions: the message received and the reply sent.
        assertEquals(2, connectivity.requestUserChatHistory(since).body().getMessageList().size());
        // Public, so the peer joins without an invitation.
        String group = connectivity.createChatGroup("pub", ChatGroupType.Public).body().getGroupId();
        peer.request("/app/chat/group/join", "groupId", group);
        assertTrue(connectivity.sendChatToGroup(group, "hi all").isSuccessful());
        assertEquals("hi all", peer.next(".SimpleChatMessage").get("message").getAsString());
        List<RalranoConnectivityMessage> history = connectivity.requestGroupChatHistory(group, since).body().getMessageList();
        assertEquals("hi all", ((SimpleChatMessage) history.get(0)).getMessage());
    }

    @Test
    public void matchPlayersHearEventsDirectMessagesChatAndResult() throws Exception {
        connect();
        String game = "game" + System.nanoTime();
        connectivity.requestMatchmaking(game, 1, null);
        peer.request("/app/MatchmakingRequest", "matchmakingName", game, "skill", 1);
        MatchFoundMessage found = heard.next(MatchFoundMessage.class);
        connectMatch();
        // A second connection with the peer's token, on the match address from MatchFound,
        // carrying the match id header.
        Peer rival = new Peer(peer.token).connect("wss://" + found.getAddress() + "ws", found.getMatchId());

        match.sendEvent("move", Collections.singletonMap("x", "3"));
        assertEquals("3", rival.next(".MatchEventMessage").getAsJsonObject("data").get("x").getAsString());
        // Match events go to /app/challenge. followed by the match id.
        rival.send("/app/challenge." + found.getMatchId(), "message", "jump", "data", Collections.singletonMap("y", "4"));
        assertEquals("jump", heard.next(MatchEventMessage.class).getMessage());
        assertTrue(match.directToUser(peer.userId, "psst").isSuccessful());
        assertEquals("psst", rival.next(".DirectMessage").get("message").getAsString());
        // Direct messages go to /app/direct. followed by the receiving user's id; request waits
        // for the reply.
        rival.request("/app/direct." + me, "message", "hey");
        assertEquals(peer.userId, heard.next(DirectMessage.class).getSenderId());
        assertTrue(match.sendChatToMatch("gg").isSuccessful());
        // Match chat is pushed to its sender as well as to the rival.
        assertEquals("gg", heard.next(MatchChatMessage.class).getMessage());
        assertEquals("gg", rival.next(".MatchChatMessage").get("message").getAsString());
        assertTrue(match.sendMatchResult(Collections.singletonList(me)).isSuccessful());
        // The winners sent come back unchanged to both players.
        assertEquals(Collections.singletonList(me), heard.next(MatchResultMessage.class).getWinners());
        assertEquals(me, rival.next(".MatchResultMessage").get("winners").getAsJsonArray().get(0).getAsString());
        assertTrue(match.disconnect().isSuccessful());
        rival.close();
    }
}
