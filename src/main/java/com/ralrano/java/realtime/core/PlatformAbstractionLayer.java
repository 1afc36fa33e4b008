package com.ralrano.java.realtime.core;

import java.util.Map;

/**
 * What a platform gives the realtime core: error logging and the senders of outgoing messages.
 * AndroidPlatform implements it.
 */
public interface PlatformAbstractionLayer {

    void logError(String message);

    void logError(String message, Throwable e);

    RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, Object> body);

    RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, String> headers, Map<String, Object> body);

    RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, Object> body, Completer completer);

    RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, String> headers, Map<String, Object> body, Completer completer);
}
