package com.ralrano.java.realtime.core;

/**
 * Events of one websocket, as ConnectorClient handles them.
 */
public interface WebSocketListener {

    void onMessage(String message);

    void onConnect();

    void onDisconnect();

    void onError(Exception exception);
}
