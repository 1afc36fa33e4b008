package com.ralrano.java.realtime.core;

/**
 * Base of the messages pushed on a match socket. It extends RalranoConnectivityMessage so that
 * ExceptionMessage, which both sockets push, is one class that both APIs can cast.
 */
public abstract class RalranoMatchMessage extends RalranoConnectivityMessage {
    public static String MATCH_EVENT_MESSAGE = ".MatchEventMessage";
    public static String DIRECT_MESSAGE = ".DirectMessage";
    public static String MATCH_CHAT_MESSAGE = ".MatchChatMessage";
    public static String MATCH_RESULT_MESSAGE = ".MatchResultMessage";
}
