package com.ralrano.java.realtime.android.websocket;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STOMP 1.2 over a WebSocket, for the realtime sockets. What a server keeps to:
 * <ul>
 * <li>The websocket upgrade request carries the headers given to the constructor. AndroidWebSocket
 * gives "Authorization: Bearer &lt;access token&gt;", which names the user, "X-Ralrano-Connectivity-Id",
 * and on a match socket "X-Ralrano-Realtime-Challenge-Id: &lt;match id&gt;". A refused upgrade is
 * answered with any status but 101 (e.g. 401). Over wss the server's certificate must be trusted
 * (javax.net.ssl.trustStore) and name the host, e.g. keytool's -ext SAN=ip:127.0.0.1.</li>
 * <li>Each STOMP frame is one unfragmented text frame; lines end with "\n" and the frame with NUL. The
 * server sends no pings and no heart-beats; apart from its answer to the close frame, all it sends
 * are text frames.</li>
 * <li>The client sends CONNECT with accept-version:1.2, host, heart-beat:0,0 and getExtraHeaders()
 * (AndroidWebSocket: "X-Ralrano-Connectivity-Id", and "X-Ralrano-Challenge-Id" on a match socket).
 * The server answers CONNECTED with "user-name: &lt;username&gt;" and "monitoring-link: &lt;a link
 * whose last path segment is the user id&gt;", e.g. "/monitoring/&lt;userId&gt;", or with ERROR
 * (header "message") and then closes.</li>
 * <li>On CONNECTED the client sends SUBSCRIBE with id:0 and destination:/user/queue/messages, before
 * any request. Every reply and push for the user comes as a MESSAGE frame (destination
 * /user/queue/messages, subscription:0, a message-id) whose body is the JSON message.</li>
 * <li>Requests are SEND frames: destination (the /app/... of the call), the call's headers
 * ("X-Ralrano-Connectivity-Id", on a match "X-Ralrano-Challenge-Id"), the JSON body. Header values
 * are escaped as STOMP 1.2 says (\\, \n, \c, \r); CONNECT's are not.</li>
 * <li>To disconnect the client sends DISCONNECT, then a websocket close frame; the server answers
 * the close frame and closes the connection.</li>
 * </ul>
 */
public class RalranoStompWebSocket {

    private static final String USER_DESTINATION = "/user/queue/messages";

    private final URI uri;
    private final StompWebSocketEventHandler eventHandler;
    private final WebSocket webSocket;
    private volatile boolean connected;

    public RalranoStompWebSocket(URI uri, Map<String, String> headers, StompWebSocketEventHandler eventHandler) {
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.webSocket = new WebSocket(uri, headers, new WebSocketEventHandler() {
            @Override
            public void onMessage(WebSocketMessage message) {
                try {
                    onFrame(message.getText());
                } catch (RuntimeException e) {
                    // One message the listener cannot take must not stop the receiver.
                    RalranoStompWebSocket.this.eventHandler.onError(e);
                }
            }

            @Override
            public void onClose() {
                boolean wasConnected = connected;
                connected = false;
                if (wasConnected) {
                    RalranoStompWebSocket.this.eventHandler.onDisconnected();
                } else {
                    RalranoStompWebSocket.this.eventHandler.onError(new IOException("Connection closed before CONNECTED"));
                }
            }
        });
    }

    /**
     * @return the headers CONNECT carries besides STOMP's own
     */
    public Map<String, String> getExtraHeaders() {
        return new HashMap<>();
    }

    /**
     * Opens the socket and sends CONNECT; onConnected follows when CONNECTED comes, onError if the
     * socket cannot be opened.
     */
    public void connect() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("accept-version", "1.2");
        headers.put("host", uri.getHost());
        headers.put("heart-beat", "0,0");
        headers.putAll(getExtraHeaders());
        try {
            webSocket.connect();
            webSocket.send(frame("CONNECT", headers, ""));
        } catch (IOException e) {
            eventHandler.onError(e);
        }
    }

    public void send(String destination, Map<String, String> headers, String body) {
        Map<String, String> sendHeaders = new LinkedHashMap<>();
        sendHeaders.put("destination", destination);
        if (headers != null) sendHeaders.putAll(headers);
        try {
            webSocket.send(frame("SEND", sendHeaders, body));
        } catch (IOException e) {
            eventHandler.onError(e);
        }
    }

    /**
     * Sends DISCONNECT and closes. onDisconnected comes later, from the receiver's thread.
     */
    public void disconnect() {
        try {
            webSocket.send(frame("DISCONNECT", new HashMap<String, String>(), ""));
        } catch (IOException ignore) {
            // Not open, or already broken: the close below or the receiver ends it.
        }
        webSocket.close();
    }

    public boolean isAlive() {
        return webSocket.isOpen();
    }

    private void onFrame(String frame) {
        int headerEnd = frame.indexOf("\n\n");
        if (headerEnd < 0) return;
        String[] lines = frame.substring(0, headerEnd).split("\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = lines.length - 1; i > 0; i--) {
            int colon = lines[i].indexOf(':');
            // Walking backwards, so the first of repeated headers wins, as STOMP 1.2 says.
            if (colon > 0) headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        int bodyEnd = frame.indexOf('\0', headerEnd + 2);
        String body = frame.substring(headerEnd + 2, bodyEnd < 0 ? frame.length() : bodyEnd);
        switch (lines[0].trim()) {
            case "CONNECTED":
                Map<String, String> subscribe = new LinkedHashMap<>();
                subscribe.put("id", "0");
                subscribe.put("destination", USER_DESTINATION);
                try {
                    webSocket.send(frame("SUBSCRIBE", subscribe, ""));
                } catch (IOException e) {
                    eventHandler.onError(e);
                    return;
                }
                connected = true;
                eventHandler.onConnected(headers.get("user-name"), headers.get("monitoring-link"));
                break;
            case "MESSAGE":
                eventHandler.onMessage(body);
                break;
            case "ERROR":
                eventHandler.onError(new IOException("STOMP error: " + headers.get("message") + " " + body));
                break;
        }
    }

    private static String frame(String command, Map<String, String> headers, String body) {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                frame.append(escape(command, header.getKey())).append(':')
                        .append(escape(command, header.getValue())).append('\n');
            }
        }
        return frame.append('\n').append(body).append('\0').toString();
    }

    private static String escape(String command, String value) {
        if (command.equals("CONNECT")) return value;
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace(":", "\\c").replace("\r", "\\r");
    }
}
