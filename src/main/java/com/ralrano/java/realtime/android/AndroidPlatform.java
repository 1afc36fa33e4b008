/*
 * Supplies the Android side of the platform layer. Error messages go to Timber at Android's error
 * priority. Each getSender overload builds a RalranoSender from the client, destination and body,
 * and passes null for whichever of headers and completer that overload does not take.
 */
package com.ralrano.java.realtime.android;

import android.util.Log;

import com.ralrano.java.Timber;
import com.ralrano.java.realtime.core.RalranoSender;
import com.ralrano.java.realtime.core.Completer;
import com.ralrano.java.realtime.core.ConnectorClient;
import com.ralrano.java.realtime.core.PlatformAbstractionLayer;

import java.util.Map;

/**
 * This class is the implementation of the Abstraction layer on android
 */
public class AndroidPlatform implements PlatformAbstractionLayer {

    /**
     * Logs at error priority through Timber, the same level the two-argument overload uses.
     */
    @Override
    public void logError(String message) {
        Timber.log(Log.ERROR, message);
    }

    @Override
    public void logError(String message, Throwable e) {
        // Logs the throwable together with the message, at the same error priority as the
        // one-argument overload.
        Timber.log(Log.ERROR, e, message);
    }

    @Override
    public RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, Object> body) {
        // Headers and completer are both null here. The other overloads fill one or both of these
        // slots, keeping the constructor order of client, destination, headers, body, completer.
        return new RalranoSender(connectorClient, destination, null, body, null);
    }

    @Override
    public RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, String> headers, Map<String, Object> body) {
        return new RalranoSender(connectorClient, destination, headers, body, null);
    }

    @Override
    public RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, Object> body, Completer completer) {
        return new RalranoSender(connectorClient, destination, null, body, completer);
    }

    @Override
    public RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, String> headers, Map<String, Object> body, Completer completer) {
        // This is the only overload that passes every argument through as given.
        return new RalranoSender(connectorClient, destination, headers, body, completer);
    }

}
