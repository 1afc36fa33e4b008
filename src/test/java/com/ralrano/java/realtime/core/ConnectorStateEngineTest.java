/*
 * Checks ConnectorStateEngine's transitions through a ConnectorClient stub that counts socket
 * opens and records the engine's state at each socket close. go applies events in order and
 * returns the state reached, and every test starts from a fresh engine. The last test runs a real
 * ConnectorClient, taken from a RalranoMatchApi whose socket answers connect and disconnect at
 * once, to check the client's replies for repeat, refused and out-of-order calls.
 */
package com.ralrano.java.realtime.core;

import static com.ralrano.java.realtime.core.ConnectorStateEngine.StateChangeEvent.*;
import static org.junit.Assert.*;

import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.ConnectorStateEngine.ConnectorState;
import com.ralrano.java.realtime.core.ConnectorStateEngine.StateChangeEvent;
import com.ralrano.java.realtime.core.models.ConnectResponse;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConnectorStateEngineTest {

    /**
     * Counts calls to createWSAndConnect, one per socket the engine opens.
     */
    private int opened;
    // The state at each close: the socket may report its end at once.
    private final List<ConnectorState> closes = new ArrayList<>();
    /**
     * The stub reads engine inside sendDisconnect; that works because the call only happens after
     * the field is assigned.
     */
    private final ConnectorStateEngine engine = new ConnectorStateEngine(new ConnectorClient(null) {
        @Override
        void createWSAndConnect(String serviceUrl, String connectivityId) {
            opened++;
        }

        @Override
        void sendDisconnect() {
            closes.add(engine.getConnectionState());
        }

        @Override
        public String getServiceUrl() {
            return null;
        }

        @Override
        public String getConnectivityId() {
            return null;
        }
    });

    private ConnectorState go(StateChangeEvent... events) {
        for (StateChangeEvent event : events) engine.changeState(event);
        return engine.getConnectionState();
    }

    @Test
    public void transitionsOpenAndCloseTheSocket() {
        assertEquals(ConnectorState.CONNECTING, go(CONNECT));
        assertEquals(1, opened);
        // These three events leave the engine connected, so an error once connected does not
        // change the state.
        assertEquals(ConnectorState.CONNECTED, go(DISCONNECTED, CONNECTED, GENERAL_ERROR));
        assertEquals(ConnectorState.DISCONNECTING, go(DISCONNECT));
        // The first close is asked for while DISCONNECTING.
        assertEquals(Arrays.asList(ConnectorState.DISCONNECTING), closes);
        assertEquals(ConnectorState.STOPPED, go(DISCONNECTED));
        // A failed connect closes the socket; a dropped connection and a timed out disconnect stop.
        assertEquals(ConnectorState.STOPPED, go(CONNECT, GENERAL_ERROR, DISCONNECTED));
        // The failed connect's close happens with the engine already STOPPED.
        assertEquals(ConnectorState.STOPPED, closes.get(1));
        assertEquals(ConnectorState.STOPPED, go(CONNECT, CONNECTED, DISCONNECTED));
        assertEquals(ConnectorState.STOPPED, go(CONNECT, CONNECTED, DISCONNECT, GENERAL_ERROR));
        // One open for each of the four CONNECT events.
        assertEquals(4, opened);
        // Three closes in all: the disconnect, the failed connect, and just one of the last two
        // paths.
        assertEquals(3, closes.size());
    }

    @Test
    public void refusesEventsOutOfTurn() {
        // Row i lists the events refused in the state reached after the first i steps of path: the
        // initial state, then CONNECTING, CONNECTED and DISCONNECTING.
        StateChangeEvent[][] refusals = {{CONNECTED, DISCONNECT}, {CONNECT, DISCONNECT},
                {CONNECT, CONNECTED}, {CONNECT, CONNECTED, DISCONNECT}};
        StateChangeEvent[] path = {CONNECT, CONNECTED, DISCONNECT};
        for (int state = 0; state < refusals.length; state++) {
            for (StateChangeEvent event : refusals[state]) {
                ConnectorState before = engine.getConnectionState();
                try {
                    engine.changeState(event);
                    fail(event + " accepted in " + before);
                } catch (RuntimeException expected) {
                    assertEquals(before, engine.getConnectionState());
                }
            }
            // Path has three steps, so the last row is checked without moving on.
            if (state < path.length) engine.changeState(path[state]);
        }
        // The refused events opened nothing; only the single CONNECT did.
        assertEquals(1, opened);
    }

    @Test
    public void clientConnectsOnceAndDisconnectsWhenTheSocketEnds() {
        // An array, so the anonymous socket can read a flag the test changes later.
        final boolean[] refuse = {false};
        RalranoMatchApi api = new RalranoMatchApi() {
            {
                // Set in an instance initializer; connect checks that the same id reaches the
                // socket.
                matchId = "m1";
            }

            @Override
            public String getServiceUrl() {
                return "ws://127.0.0.1/ws";
            }

            @Override
            protected String getConnectivityId() {
                return "c1";
            }

            @Override
            protected RalranoWebSocketAbstractionLayer createWebSocket(String url, String id, WebSocketListener listener) {
                return new RalranoWebSocketAbstractionLayer(url, listener, id) {
                    @Override
                    public void connect(String challengeId) {
                        assertEquals("m1", challengeId);
                        if (refuse[0]) {
                            webSocketListener.onError(new IOException("refused"));
                            return;
                        }
                        // The link ends in u1, which the test expects back as the user id, with
                        // "ann" as the username.
                        setUserInformation("ann", "/monitoring/u1");
                        webSocketListener.onConnect();
                    }

                    @Override
                    public void disconnect() {
                        // The end is reported from another thread, as the socket's receiver does.
                        if (!refuse[0]) new Thread(webSocketListener::onDisconnect).start();
                    }

                    @Override
                    public void send(String event, String message, Map<String, String> headers) {
                    }

                    @Override
                    public boolean isAlive() {
                        return true;
                    }
                };
            }
        };
        ConnectorClient client = api.connectorClient;
        // Disconnect before any connect is answered with a message, not a state error.
        assertEquals("You are not connected", client.disconnect().message());
        RalranoResponse<ConnectResponse> connected = client.connect();
        assertEquals("u1", connected.body().getUserId());
        assertEquals("ann", connected.body().getUsername());
        // A second connect while connected is answered "Connected now".
        assertEquals("Connected now", client.connect().message());
        assertTrue(client.disconnect().isSuccessful());
        assertEquals("You are not connected", client.disconnect().message());
        refuse[0] = true;
        // An error in place of onConnect makes connect answer "Error connecting".
        assertEquals("Error connecting", client.connect().message());
    }
}
