/*
 * A state machine for the connector with four states and five events, dispatched on the current
 * state. Transitions that must open or close the socket call back into ConnectorClient after the
 * new state is set. Events that make no sense in a state throw RuntimeException, while events a
 * state's switch does not list are silently ignored; the socket callbacks depend on this.
 */
package com.ralrano.java.realtime.core;

import android.util.Log;

import com.ralrano.java.Timber;

public class ConnectorStateEngine {

    private static final String TAG = "RalranoSdk->" + ConnectorStateEngine.class.getSimpleName();
    /**
     * Every engine starts STOPPED, so the first call a client accepts is connect.
     */
    private ConnectorState connectionState = ConnectorState.STOPPED;
    private ConnectorClient connectorClient ;

    public ConnectorStateEngine( ConnectorClient connectorClient) {
        this.connectorClient=connectorClient ;
    }

    public ConnectorState getConnectionState() {
        return connectionState;
    }

    /**
     * The handler is chosen by the state before the event; a handler may change the state and then
     * call out to the client.
     */
    void changeState(StateChangeEvent event) {
        switch (connectionState) {
            case STOPPED:
                processStoppedEvents(event);
                break;
            case CONNECTING:
                processConnectingEvents(event);
                break;
            case CONNECTED:
                processConnectedEvents(event);
                break;
            case DISCONNECTING:
                processDisconnectingEvents(event);
                break;
        }
    }

    private void changeStateTo(ConnectorState state) {
        connectionState = state;
        Timber.log(Log.INFO,"New state: " + connectionState);
    }

    /**
     * The state becomes CONNECTING before the socket is built, so callbacks from the new socket
     * see CONNECTING. DISCONNECTED and GENERAL_ERROR are ignored here.
     */
    void processStoppedEvents(ConnectorStateEngine.StateChangeEvent event){
        switch (event){
            case CONNECT:
                changeStateTo(ConnectorState.CONNECTING);
                connectorClient.createWSAndConnect(connectorClient.getServiceUrl(),connectorClient.getConnectivityId());
                break;
            case CONNECTED:
                throw new RuntimeException("Invalid connected event, when state is stopped");
            case DISCONNECT:
                throw new RuntimeException("Invalid disconnect event, when state is stopped");
        }
    }

    /**
     * GENERAL_ERROR from a failed or timed-out connect returns to STOPPED and then closes the
     * socket.
     */
    void processConnectingEvents(ConnectorStateEngine.StateChangeEvent event){
        switch (event){
            case CONNECT:
                throw new RuntimeException("Invalid connect event, when state is connecting");
            case CONNECTED:
                changeStateTo(ConnectorState.CONNECTED);
                break;
            case DISCONNECT:
                throw new RuntimeException("Invalid disconnect event, when state is connecting");
            case GENERAL_ERROR:
                changeStateTo(ConnectorState.STOPPED);
                connectorClient.sendDisconnect();
                break;
        }
    }

    /**
     * GENERAL_ERROR is not handled, so an error while connected leaves CONNECTED until a
     * DISCONNECTED event arrives.
     */
    void processConnectedEvents(ConnectorStateEngine.StateChangeEvent event){
        switch (event){
            case CONNECT:
                throw new RuntimeException("Invalid connect event, when state is connected");
            case CONNECTED:
                throw new RuntimeException("Invalid connected event, when state is connected");
            case DISCONNECT:
                // DISCONNECTING is what lets onDisconnect release the waiting disconnect call
                // instead of notifying the listener, so it is set before the socket may end.
                changeStateTo(ConnectorState.DISCONNECTING);
                connectorClient.sendDisconnect();
                break;
            case DISCONNECTED:
                changeStateTo(ConnectorState.STOPPED);
                break;
        }
    }

    /**
     * Both an error and a completed close end in STOPPED, with no further call to the socket.
     */
    void processDisconnectingEvents(ConnectorStateEngine.StateChangeEvent event){
        switch (event){
            case CONNECT:
                throw new RuntimeException("Invalid connect event, when state is disconnecting");
            case CONNECTED:
                throw new RuntimeException("Invalid connected event, when state is disconnecting");
            case DISCONNECT:
                throw new RuntimeException("Invalid disconnect event, when state is disconnecting");
            case GENERAL_ERROR:
                changeStateTo(ConnectorState.STOPPED);
                break;
            case DISCONNECTED:
                changeStateTo(ConnectorState.STOPPED);
                break;
        }
    }

    enum StateChangeEvent {
        CONNECT,
        CONNECTED,
        DISCONNECT,
        DISCONNECTED,
        GENERAL_ERROR
    }

    enum ConnectorState {
        STOPPED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }
}
