/*
 * Opens a STOMP websocket to the configured url and forwards its events to the shared
 * WebSocketListener, recording the username and monitoring link when it connects. connect must run
 * before disconnect, send or isAlive, because those use the client it creates, and a malformed url
 * leaves that client unset. The connect headers carry the user agent, a bearer access token, the
 * connectivity id and an optional challenge id. send adds the connectivity id to each message's
 * headers, and subclasses supply extra headers through getExtraHeaders.
 */
package com.ralrano.java.realtime.android;

import com.ralrano.java.internal.RalranoAuth;
import com.ralrano.java.realtime.android.websocket.RalranoStompWebSocket;
import com.ralrano.java.realtime.android.websocket.StompWebSocketEventHandler;
import com.ralrano.java.realtime.core.RalranoWebSocketAbstractionLayer;
import com.ralrano.java.realtime.core.WebSocketListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the implementation of RalranoWebSocketAbstractionLayer which accomplishes the task
 * using the android platform
 */

public abstract class AndroidWebSocket extends RalranoWebSocketAbstractionLayer {
    private static final String TAG = "RalranoSdk->" + AndroidWebSocket.class.getSimpleName();
    public static String token;
    /**
     * This is replaced on each connect call and stays null until connect builds it.
     */
    private RalranoStompWebSocket webSocketClient;

    public AndroidWebSocket(String url, WebSocketListener webSocketListener, String connectivityId) {
        super(url, webSocketListener, connectivityId);
    }

    @Override
    public void connect(String challengeId) {

        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        final Map<String, String> headers = new HashMap<>();
        headers.put("user-agent", System.getProperty("http.agent"));
        headers.put("Authorization", "Bearer " + RalranoAuth.getAccessToken());
        headers.put("X-Ralrano-Connectivity-Id", X_RALRANO_CONNECTIVITY_ID);
        // The challenge header is sent only when a challenge id is given.
        if (challengeId != null) {
            headers.put("X-Ralrano-Realtime-Challenge-Id", challengeId);
        }

        webSocketClient = new RalranoStompWebSocket(uri, headers, new StompWebSocketEventHandler() {
            @Override
            public void onMessage(String receivedMessage) {
                webSocketListener.onMessage(receivedMessage);
            }

            @Override
            public void onConnected(String username, String monitoringLink) {
                // User information is stored before onConnect fires, so listeners can already read
                // it.
                setUserInformation(username, monitoringLink);
                webSocketListener.onConnect();
            }

            @Override
            public void onDisconnected() {
                webSocketListener.onDisconnect();
            }

            @Override
            public void onError(Exception error) {
                webSocketListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getExtraHeaders() {
                // Routes the client's request for extra headers to this class's abstract method,
                // so the subclass decides them.
                return AndroidWebSocket.this.getExtraHeaders();
            }

        };
        webSocketClient.connect();
    }


    /**
     * @return the extra headers added to the websocket
     */
    public abstract Map<String, String> getExtraHeaders();

    @Override
    public void disconnect() {
        webSocketClient.disconnect();
    }

    @Override
    public void send(String event, String message, Map<String, String> headers) {
        Map<String, String> fullHeaders = new HashMap<>();
        // The connectivity id is put in first, so a caller header with the same key replaces it.
        fullHeaders.put("X-Ralrano-Connectivity-Id", X_RALRANO_CONNECTIVITY_ID);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Entries with a null key or a null value are dropped. For example, {a=1, b=null}
                // adds only a.
                if (entry.getKey() != null && entry.getValue() != null) {
                    fullHeaders.put(entry.getKey(), entry.getValue());
                }
            }
        }
        webSocketClient.send(event, fullHeaders, message);
    }

    @Override
    public boolean isAlive() {
        return webSocketClient.isAlive();
    }
}
