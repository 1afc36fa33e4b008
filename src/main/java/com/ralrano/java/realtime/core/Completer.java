package com.ralrano.java.realtime.core;

import com.google.gson.JsonObject;

/**
 * Callback run by RalranoSender.send with the reply. The reply may be null.
 */
public interface Completer {

    /**
     * this method will be run at the end of send function with the received response.
     * */
    public void execute(JsonObject object);
}
