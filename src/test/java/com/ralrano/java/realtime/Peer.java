/*
 * Plays another user over a raw STOMP socket carrying that user's bearer token. Incoming frames
 * are split by whether they carry a clientRequestId: those that do go to a reply queue that
 * request reads, and the rest go to a push queue that next reads. connect must run before send,
 * request or next, since they all use the socket it creates.
 */
package com.ralrano.java.realtime;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrano.java.TestBackend;
import com.ralrano.java.realtime.android.websocket.RalranoStompWebSocket;
import com.ralrano.java.realtime.android.websocket.StompWebSocketEventHandler;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Another player, with a user's access token, on the project's own RalranoStompWebSocket. */
class Peer {
    final String token;
    final String userId;
    private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
    private final BlockingQueue<JsonObject> pushes = new LinkedBlockingQueue<>();
    private RalranoStompWebSocket socket;

    Peer(String token) throws Exception {
        this.token = token;
        this.userId = TestBackend.standIn().userForToken(token)[0];
    }

    /** Connects to the socket at url; a match socket is given its match id. */
    Peer connect(String url, String matchId) throws InterruptedException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        // Null for a connectivity connection; set to the match id when joining a match socket.
        headers.put("X-Ralrano-Realtime-Challenge-Id", matchId);
        CountDownLatch connected = new CountDownLatch(1);
        socket = new RalranoStompWebSocket(URI.create(url), headers, new StompWebSocketEventHandler() {
            public void onMessage(String message) {
                // Replies echo the clientRequestId that request added, and pushes have none.
                JsonObject json = JsonParser.parseString(message).getAsJsonObject();
                (json.has("clientRequestId") ? replies : pushes).add(json);
            }
            public void onConnected(String username, String monitoringLink) { connected.countDown(); }
            public void onDisconnected() { }
            public void onError(Exception error) { }
        });
        socket.connect();
        // Connection is signalled by onConnected counting the latch down; no call within 5 s fails
        // the test.
        if (!connected.await(5, TimeUnit.SECONDS))
            throw new AssertionError("peer not connected to " + url);
        return this;
    }

    Peer connect() throws InterruptedException {
        return connect(System.getProperty("ralrano.connectivity.url"), null);
    }

    /** Sends {name: value, ...} to destination without waiting. */
    void send(String destination, Object... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            body.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        socket.send(destination, null, body.toString());
    }

    /** Sends a request and gives its reply. */
    JsonObject request(String destination, Object... pairs) throws InterruptedException {
        Object[] withId = java.util.Arrays.copyOf(pairs, pairs.length + 2);
        withId[pairs.length] = "clientRequestId";
        // nanoTime serves as a request id that differs between calls.
        withId[pairs.length + 1] = String.valueOf(System.nanoTime());
        send(destination, withId);
        // The first reply queued is taken, so only one request may be outstanding at a time; a
        // reply whose id differs fails the test.
        JsonObject reply = replies.poll(5, TimeUnit.SECONDS);
        if (reply == null || !reply.get("clientRequestId").equals(new Gson().toJsonTree(withId[pairs.length + 1])))
            throw new AssertionError("no reply from " + destination);
        return reply;
    }

    /** The next push of this "_type" (others before it are passed over), waiting at most 5 s. */
    JsonObject next(String type) throws InterruptedException {
        // A push without "_type" would throw here; pushes of other types are discarded.
        for (JsonObject o = pushes.poll(5, TimeUnit.SECONDS); o != null; o = pushes.poll(5, TimeUnit.SECONDS))
            if (o.get("_type").getAsString().equals(type))
                return o;
        throw new AssertionError("peer did not hear " + type);
    }

    void close() {
        // Does nothing when connect never ran.
        if (socket != null)
            socket.disconnect();
    }
}
