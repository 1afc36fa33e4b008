package com.ralrano.java.realtime.android.websocket;

/**
 * Events of a RalranoStompWebSocket, called on its receiver's thread; a failure to open or to send
 * is reported on the caller's.
 */
public interface StompWebSocketEventHandler {

    void onMessage(String receivedMessage);

    void onConnected(String username, String monitoringLink);

    void onDisconnected();

    void onError(Exception error);
}
