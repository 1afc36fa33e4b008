/*
 * Maps a message type string to the Java class that represents it, and separately to a coarse
 * category: General, Chat, Matchmaking or Challenge. Both lookups read from two fixed tables that
 * are built once, when the class loads, and cannot be changed afterwards. For a given type string
 * the two tables agree. For example, every challenge type maps to a class whose onMessageReceived
 * casts the listener to ChallengeListener, and every challenge type is also categorized as
 * Challenge. Both tables hold the same eighteen keys.
 */
package com.ralrano.java.realtime.core.models.connectivity;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.RalranoMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeAcceptedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeCanceledMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeDeclinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeExpiredMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeImpossibleMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyWithoutYou;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.SimpleChatMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserAddedMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserJoinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserLeftMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserRemovedMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchNotFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchUpdateMessage;
import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RalranoConnectivityMessageFactory {
    /**
     * These are the categories returned by getClassType. In these tables General is used only for
     * the exception message type.
     */
    public enum ClassType {
        General,
        Chat,
        Matchmaking,
        Challenge
    }

    /**
     * Maps each type string to its message class. The map is built with double-brace
     * initialization, an anonymous HashMap subclass whose instance initializer runs the puts, and
     * is then wrapped as unmodifiable, so any later put or remove throws
     * UnsupportedOperationException. The raw Class type gives callers no compile-time check on
     * what the class extends. If two of the constants held the same string, the later put would
     * silently replace the earlier entry.
     */
    private static final Map<String, Class> TYPE_CLASS_MAP = Collections.unmodifiableMap(new HashMap<String, Class>() {{
        put(RalranoMessage.EXCEPTION_MESSAGE, ExceptionMessage.class);

        put(RalranoConnectivityMessage.MATCH_FOUND_MESSAGE, MatchFoundMessage.class);
        put(RalranoConnectivityMessage.MATCH_NOT_FOUND_MESSAGE, MatchNotFoundMessage.class);
        put(RalranoConnectivityMessage.MATCH_UPDATE_MESSAGE, MatchUpdateMessage.class);

        put(RalranoConnectivityMessage.CHALLENGE_INVITATION, ChallengeInvitationMessage.class);
        put(RalranoConnectivityMessage.CHALLENGE_ACCEPTED_MESSAGE, ChallengeAcceptedMessage.class);
        put(RalranoConnectivityMessage.CHALLENGE_READY_MESSAGE, ChallengeReadyMessage.class);
        put(RalranoConnectivityMessage.CHALLENGE_READY_WITHOUT_YOU, ChallengeReadyWithoutYou.class);
        put(RalranoConnectivityMessage.CHALLENGE_EXPIRED_MESSAGE, ChallengeExpiredMessage.class);
        put(RalranoConnectivityMessage.CHALLENGE_IMPOSSIBLE_MESSAGE, ChallengeImpossibleMessage.class);
        put(RalranoConnectivityMessage.CHALLENGE_DECLINED_MESSAGE, ChallengeDeclinedMessage.class);
        put(RalranoConnectivityMessage.CHALLENGE_CANCELED_MESSAGE, ChallengeCanceledMessage.class);

        put(RalranoConnectivityMessage.SIMPLE_CHAT_MESSAGE, SimpleChatMessage.class);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_ADDED_MESSAGE, UserAddedMessage.class);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_JOINED_MESSAGE, UserJoinedMessage.class);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_LEFT_MESSAGE, UserLeftMessage.class);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_REMOVED_MESSAGE, UserRemovedMessage.class);
        put(RalranoConnectivityMessage.CHAT_GROUP_INVITATION_MESSAGE, ChatInvitationMessage.class);
    }});

    /**
     * Maps each type string to its category. It must list exactly the keys of TYPE_CLASS_MAP;
     * otherwise a type could resolve to a class but a null category, or the reverse. A new message
     * type therefore needs an entry in both maps.
     */
    private static final Map<String, ClassType> TYPE_TYPE_MAP = Collections.unmodifiableMap(new HashMap<String, ClassType>() {{
        put(RalranoMessage.EXCEPTION_MESSAGE, ClassType.General);

        put(RalranoConnectivityMessage.MATCH_FOUND_MESSAGE, ClassType.Matchmaking);
        put(RalranoConnectivityMessage.MATCH_NOT_FOUND_MESSAGE, ClassType.Matchmaking);
        put(RalranoConnectivityMessage.MATCH_UPDATE_MESSAGE, ClassType.Matchmaking);

        put(RalranoConnectivityMessage.CHALLENGE_INVITATION, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_ACCEPTED_MESSAGE, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_READY_MESSAGE, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_READY_WITHOUT_YOU, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_EXPIRED_MESSAGE, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_IMPOSSIBLE_MESSAGE, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_DECLINED_MESSAGE, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_CANCELED_MESSAGE, ClassType.Challenge);

        put(RalranoConnectivityMessage.SIMPLE_CHAT_MESSAGE, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_ADDED_MESSAGE, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_JOINED_MESSAGE, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_LEFT_MESSAGE, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_REMOVED_MESSAGE, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_INVITATION_MESSAGE, ClassType.Chat);
    }});


    /**
     * Returns null for an unknown type string and for null, because the lookup finds no entry.
     * Example: passing RalranoConnectivityMessage.CHALLENGE_DECLINED_MESSAGE returns
     * ChallengeDeclinedMessage.class. This static method takes a String, so it overloads rather
     * than replaces Object.getClass().
     */
    public static Class getClass(String type) {
        return TYPE_CLASS_MAP.get(type);
    }

    /**
     * Follows the same lookup rules as getClass. For CHALLENGE_DECLINED_MESSAGE it returns
     * ClassType.Challenge. For a type in neither table it returns null, not General, and a switch
     * on that null result would throw NullPointerException.
     */
    public static ClassType getClassType(String type) {
        return TYPE_TYPE_MAP.get(type);
    }
}
