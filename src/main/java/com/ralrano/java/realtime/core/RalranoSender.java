/*
 * Bundles one destination, its headers and its payload for ConnectorClient. send blocks until the
 * reply or the timeout and passes the result, which may be null, to the optional completer;
 * sendFast returns at once without a completer.
 */
package com.ralrano.java.realtime.core;

import com.google.gson.JsonObject;

import java.io.NotActiveException;
import java.util.Map;

public class RalranoSender {

    protected ConnectorClient connectorClient ;
    protected String destination;
    protected Map<String,String> extraHeader ;
    protected Map<String,Object> data;
    protected Completer completer;

    public RalranoSender(ConnectorClient connectorClient, String destination, Map<String,String> extraHeader, Map<String,Object> data, Completer completer){
        this.connectorClient = connectorClient ;
        this.destination = destination ;
        this.extraHeader = extraHeader ;
        this.data =data ;
        this.completer=completer ;
    }

    /**
     * The completer runs on the calling thread; if connectorClient.send throws, it is skipped.
     * Each call adds a fresh clientRequestId to the same data map.
     */
    public JsonObject send() throws NotActiveException {
        JsonObject result = connectorClient.send(destination,data,extraHeader);
        completeResponse(result);
        return result;
    }

    public void sendFast() {
        connectorClient.sendFast(destination,data,extraHeader);
    }

    protected void completeResponse(JsonObject object){
        if (completer!=null)
            completer.execute(object);
    }


}
