package com.ralrano.java.realtime.android;

import com.ralrano.java.realtime.core.RalranoConnectivityMethods;

/**
 * This class is the android side implementation of used socket connection.
 * It uses the android websocket
 */

public abstract class RalranoConnectivityAndroidApi extends RalranoConnectivityMethods {

    /**
     * Routes logging and sender creation of the inherited connectorClient through the given
     * Android platform.
     */
    protected RalranoConnectivityAndroidApi(AndroidPlatform androidPlatform) {

        connectorClient.setPlatformAbstractionLayer(androidPlatform);
    }


}
