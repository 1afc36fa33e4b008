package com.ralrano.java.realtime.android.websocket;

/**
 * Events of a RalranoStompWebSocket. All but a failed opening are called on the socket's receiver
 * thread.
 */
public interface StompWebSocketEventHandler {

    void onMessage(String receivedMessage);

    void onConnected(String username, String monitoringLink);

    void onDisconnected();

    void onError(Exception error);
}
