package com.ralrano.java.realtime.core.models.realtime;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.RalranoMessage;
import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the type string of a message pushed on a match socket to the class to build and to the
 * listener group it belongs to.
 */
public class RalranoRealtimeMessageFactory {
    /**
     * Challenge holds what the match's players send, for the match listener; General holds only
     * the exception message, for the SDK listener.
     */
    public enum ClassType {
        General,
        Challenge
    }

    /**
     * Every key here needs a matching entry in TYPE_TYPE_MAP.
     */
    private static final Map<String, Class> TYPE_CLASS_MAP = Collections.unmodifiableMap(new HashMap<String, Class>() {{
        put(RalranoMessage.EXCEPTION_MESSAGE, ExceptionMessage.class);

        put(RalranoMatchMessage.MATCH_EVENT_MESSAGE, MatchEventMessage.class);
        put(RalranoMatchMessage.DIRECT_MESSAGE, DirectMessage.class);
        put(RalranoMatchMessage.MATCH_CHAT_MESSAGE, MatchChatMessage.class);
        put(RalranoMatchMessage.MATCH_RESULT_MESSAGE, MatchResultMessage.class);
    }});

    /**
     * Uses the same keys as TYPE_CLASS_MAP. Add or remove a type in both maps together.
     */
    private static final Map<String, ClassType> TYPE_TYPE_MAP = Collections.unmodifiableMap(new HashMap<String, ClassType>() {{
        put(RalranoMessage.EXCEPTION_MESSAGE, ClassType.General);

        put(RalranoMatchMessage.MATCH_EVENT_MESSAGE, ClassType.Challenge);
        put(RalranoMatchMessage.DIRECT_MESSAGE, ClassType.Challenge);
        put(RalranoMatchMessage.MATCH_CHAT_MESSAGE, ClassType.Challenge);
        put(RalranoMatchMessage.MATCH_RESULT_MESSAGE, ClassType.Challenge);
    }});

    /**
     * Returns null for an unknown type.
     */
    public static Class getClass(String type) {
        return TYPE_CLASS_MAP.get(type);
    }

    /**
     * Returns null for an unknown type.
     */
    public static ClassType getClassType(String type) {
        return TYPE_TYPE_MAP.get(type);
    }
}
