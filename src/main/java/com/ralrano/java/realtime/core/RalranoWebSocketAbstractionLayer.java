package com.ralrano.java.realtime.core;

import java.util.Map;

/**
 * One websocket of a realtime api. ConnectorClient drives it and reads the connected user from
 * userId and username.
 */
public abstract class RalranoWebSocketAbstractionLayer {

    protected String url;
    protected WebSocketListener webSocketListener;
    protected String X_RALRANO_CONNECTIVITY_ID;
    protected String userId;
    protected String username;

    public RalranoWebSocketAbstractionLayer(String url, WebSocketListener webSocketListener, String connectivityId) {
        this.url = url;
        this.webSocketListener = webSocketListener;
        this.X_RALRANO_CONNECTIVITY_ID = connectivityId;
    }

    /**
     * The monitoring link names the user's session, and its last path segment is the user id.
     */
    protected void setUserInformation(String username, String monitoringLink) {
        this.username = username;
        this.userId = monitoringLink == null ? null : monitoringLink.substring(monitoringLink.lastIndexOf('/') + 1);
    }

    /**
     * @param challengeId the match id of a match socket, null for the connectivity socket
     */
    public abstract void connect(String challengeId);

    public abstract void disconnect();

    public abstract void send(String event, String message, Map<String, String> headers);

    public abstract boolean isAlive();
}
