/*
 * Base type for typed connectivity messages. The constants are the _type tags the server puts on
 * pushed messages, and RalranoConnectivityApi compares them to decide when to build a match.
 * jsonElement holds the raw JSON the message was parsed from.
 */
package com.ralrano.java.realtime.core;

import com.google.gson.JsonElement;

public abstract class RalranoConnectivityMessage extends RalranoMessage {
    /**
     * Each tag starts with a dot, the same form as the .ExceptionResponse tag that RalranoApi
     * checks in replies.
     */
    public static String SIMPLE_CHAT_MESSAGE = ".SimpleChatMessage";
    public static String CHAT_GROUP_INVITATION_MESSAGE = ".ChatGroupInvitationMessage";
    public static String CHAT_GROUP_USER_ADDED_MESSAGE = ".ChatGroupUserAddedMessage";
    public static String CHAT_GROUP_USER_JOINED_MESSAGE = ".ChatGroupUserJoinedMessage";
    public static String CHAT_GROUP_USER_LEFT_MESSAGE = ".ChatGroupUserLeftMessage";
    public static String CHAT_GROUP_USER_REMOVED_MESSAGE = ".ChatGroupUserRemovedMessage";
    public static String CHALLENGE_ACCEPTED_MESSAGE = ".ChallengeAcceptedMessage";
    public static String CHALLENGE_CANCELED_MESSAGE = ".ChallengeCanceledMessage";
    public static String CHALLENGE_DECLINED_MESSAGE = ".ChallengeDeclinedMessage";
    public static String CHALLENGE_EXPIRED_MESSAGE = ".ChallengeExpiredMessage";
    public static String CHALLENGE_IMPOSSIBLE_MESSAGE = ".ChallengeImpossibleMessage";
    public static String CHALLENGE_INVITATION = ".ChallengeInvitationMessage";
    public static String CHALLENGE_READY_WITHOUT_YOU = ".ChallengeReadyWithoutYou";
    public static String CHALLENGE_READY_MESSAGE = ".ChallengeReadyMessage";
    public static String MATCH_FOUND_MESSAGE = ".MatchFoundMessage";
    public static String MATCH_NOT_FOUND_MESSAGE = ".MatchNotFoundMessage";
    public static String MATCH_UPDATE_MESSAGE = ".MatchUpdateMessage";
    /**
     * Assigned by the dispatcher after Gson parsing, so a freshly deserialized instance holds null
     * here until then.
     */
    protected JsonElement jsonElement;
}
