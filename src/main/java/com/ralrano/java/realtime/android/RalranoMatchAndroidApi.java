/*
 * Android side of a match connection. It stores the match address and id, runs each sendEvent on a
 * new thread so the caller returns at once, and builds the websocket url from the address.
 */
package com.ralrano.java.realtime.android;

import com.ralrano.java.realtime.core.RalranoMatchMethods;

import java.util.Map;

/**
 * This class is the android side implementation of used socket connection.
 */

public abstract class RalranoMatchAndroidApi extends RalranoMatchMethods {

    protected RalranoMatchAndroidApi(String address, String matchId) {
        this.address = address;
        this.matchId = matchId;
    }

    @Override
    public void sendEvent(final String destination, final Map<String, String> headers) {
        Thread senderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RalranoMatchAndroidApi.super.sendEvent(destination, headers);
            }
        });
        senderThread.start();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public String getServiceUrl() {
        return "wss://" + address + "ws";
    }

}
