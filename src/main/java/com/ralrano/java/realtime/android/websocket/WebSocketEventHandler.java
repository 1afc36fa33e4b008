package com.ralrano.java.realtime.android.websocket;

/**
 * Events of a WebSocket, called on its receiver's thread.
 */
public interface WebSocketEventHandler {

    void onMessage(WebSocketMessage message);

    /**
     * The connection ended, asked for or not. Called once.
     */
    void onClose();
}
