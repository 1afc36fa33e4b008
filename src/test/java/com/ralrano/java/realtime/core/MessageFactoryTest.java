/*
 * Checks for each pushed "_type" that the connectivity or match factory gives the expected class
 * and group. It then checks that the decoded message, handed a listener built to implement only
 * the interface for that group, calls the expected method with itself. A third test checks that a
 * message list decodes each entry by its own "_type".
 */
package com.ralrano.java.realtime.core;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.connectivity.RalranoConnectivityMessageFactory;
import com.ralrano.java.realtime.core.models.connectivity.challenge.*;
import com.ralrano.java.realtime.core.models.connectivity.chat.*;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.*;
import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;
import com.ralrano.java.realtime.core.models.realtime.*;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each pushed type maps to its class and group, and the decoded message, handed to the listener
 * its group is routed to (as the two APIs do), reaches the right method.
 */
public class MessageFactoryTest {

    @Test
    public void connectivityTypesReachTheirListenerMethods() {
        // Connectivity types fall into the General, Matchmaking, Challenge and Chat groups.
        connectivity(".ExceptionMessage", ExceptionMessage.class, "General", "onException");
        connectivity(".MatchFoundMessage", MatchFoundMessage.class, "Matchmaking", "onMatchFound");
        connectivity(".MatchNotFoundMessage", MatchNotFoundMessage.class, "Matchmaking", "onMatchNotFound");
        connectivity(".MatchUpdateMessage", MatchUpdateMessage.class, "Matchmaking", "onMatchUpdate");
        connectivity(".ChallengeInvitationMessage", ChallengeInvitationMessage.class, "Challenge", "onChallengeInvitation");
        connectivity(".ChallengeAcceptedMessage", ChallengeAcceptedMessage.class, "Challenge", "onChallengeAccepted");
        connectivity(".ChallengeDeclinedMessage", ChallengeDeclinedMessage.class, "Challenge", "onChallengeDeclined");
        connectivity(".ChallengeCanceledMessage", ChallengeCanceledMessage.class, "Challenge", "onChallengeCanceled");
        connectivity(".ChallengeReadyMessage", ChallengeReadyMessage.class, "Challenge", "onChallengeReady");
        connectivity(".ChallengeReadyWithoutYou", ChallengeReadyWithoutYou.class, "Challenge", "onChallengeWithoutYou");
        connectivity(".ChallengeExpiredMessage", ChallengeExpiredMessage.class, "Challenge", "onChallengeExpired");
        connectivity(".ChallengeImpossibleMessage", ChallengeImpossibleMessage.class, "Challenge", "onChallengeImpossible");
        connectivity(".SimpleChatMessage", SimpleChatMessage.class, "Chat", "onChatMessage");
        connectivity(".ChatGroupInvitationMessage", ChatInvitationMessage.class, "Chat", "onChatInvitation");
        connectivity(".ChatGroupUserAddedMessage", UserAddedMessage.class, "Chat", "onChatGroupUserAdded");
        connectivity(".ChatGroupUserJoinedMessage", UserJoinedMessage.class, "Chat", "onChatGroupUserJoined");
        connectivity(".ChatGroupUserLeftMessage", UserLeftMessage.class, "Chat", "onChatGroupUserLeft");
        connectivity(".ChatGroupUserRemovedMessage", UserRemovedMessage.class, "Chat", "onChatGroupUserRemoved");
    }

    @Test
    public void matchTypesReachTheirListenerMethods() {
        // Match messages share the Challenge group name but are routed to MatchListener, since
        // their base is RalranoMatchMessage.
        match(".ExceptionMessage", ExceptionMessage.class, "General", "onException");
        match(".MatchEventMessage", MatchEventMessage.class, "Challenge", "onMatchEvent");
        match(".DirectMessage", DirectMessage.class, "Challenge", "onDirectMessage");
        match(".MatchChatMessage", MatchChatMessage.class, "Challenge", "onMatchChat");
        match(".MatchResultMessage", MatchResultMessage.class, "Challenge", "onMatchResult");
    }

    @Test
    public void chatListsDecodeEachEntryByItsType() {
        // Entries of different types in one list each become their own class, so the casts below
        // hold.
        List<RalranoConnectivityMessage> list = OfflineMessageResponse.get(JsonParser.parseString(
                "{\"messageList\":[{\"_type\":\".SimpleChatMessage\",\"message\":\"hi\",\"deliveryId\":\"d1\"},"
                        + "{\"_type\":\".ChatGroupUserJoinedMessage\",\"groupId\":\"g\"}]}").getAsJsonObject()).getMessageList();
        assertEquals("hi", ((SimpleChatMessage) list.get(0)).getMessage());
        assertEquals("g", ((UserJoinedMessage) list.get(1)).getGroupId());
        assertEquals(2, list.size());
    }

    private static void connectivity(String type, Class<?> cls, String group, String method) {
        // The type is the assertion's message, so a failure names the case.
        assertEquals(type, cls, RalranoConnectivityMessageFactory.getClass(type));
        // valueOf compares the group by its printed name, whatever type getClassType returns.
        assertEquals(type, group, String.valueOf(RalranoConnectivityMessageFactory.getClassType(type)));
        assertHeard(RalranoConnectivityMessage.class, type, cls, group, method);
    }

    private static void match(String type, Class<?> cls, String group, String method) {
        assertEquals(type, cls, RalranoRealtimeMessageFactory.getClass(type));
        assertEquals(type, group, String.valueOf(RalranoRealtimeMessageFactory.getClassType(type)));
        assertHeard(RalranoMatchMessage.class, type, cls, group, method);
    }

    /**
     * Decodes and casts as the API does, then hands the message a listener implementing only the
     * interface its group is routed to, so a message casting to another listener fails.
     */
    private static void assertHeard(Class<? extends RalranoMessage> base, String type, Class<?> cls,
                                    String group, String method) {
        // The JSON holds only "_type"; the cast fails if the class is not a RalranoMessage of the
        // expected base.
        RalranoMessage message = base.cast(new Gson().fromJson("{\"_type\":\"" + type + "\"}", cls));
        Class<?> listenerType = group.equals("General") ? RealtimeSdkListener.class
                : group.equals("Chat") ? ChatListener.class
                : group.equals("Matchmaking") ? MatchmakingListener.class
                : base == RalranoMatchMessage.class ? MatchListener.class : ChallengeListener.class;
        List<Object> heard = new ArrayList<>();
        // The proxy implements the one interface for the group, so a message that casts its
        // listener to another interface throws.
        message.onMessageReceived((RalranoListener) Proxy.newProxyInstance(listenerType.getClassLoader(),
                new Class<?>[]{listenerType}, (proxy, m, args) -> {
                    // Every listener call is recorded as its method name followed by its first
                    // argument.
                    heard.add(m.getName());
                    heard.add(args[0]);
                    return null;
                }));
        // Exactly one call: the expected method, given the message itself.
        assertEquals(type, Arrays.asList(method, message), heard);
    }
}
