/*
 * Base for a match session: it turns pushed messages into typed objects and routes them to the
 * listeners, and it tags outgoing requests with the match id. Incoming JSON is deserialized on the
 * socket thread, filtered by the connector's requestId check, and then delivered on the callback
 * executor.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.models.realtime.RalranoRealtimeMessageFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public abstract class RalranoMatchApi extends RalranoApi {

    protected String matchId;
    protected MatchListener matchListener;
    protected String address;


    /**
     * The factory maps _type to a class, and Gson fills it. Challenge types go to matchListener
     * and General types to the connector's sdkListener; other types, or a missing listener, are
     * dropped. Listeners are read when the task runs, not when the message arrives.
     */
    @Override
    protected void notifyMessageReceived(final String _type,JsonObject object) {
        if (_type != null) {
            Class messageClass = RalranoRealtimeMessageFactory.getClass(_type);
            final RalranoMatchMessage message = (RalranoMatchMessage) new Gson().fromJson(object, messageClass);
            if (connectorClient.checkRequestId(object, _type)) {
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (RalranoRealtimeMessageFactory.getClassType(_type).equals(RalranoRealtimeMessageFactory.ClassType.Challenge)
                                && matchListener != null)
                            message.onMessageReceived(matchListener);
                        else if (RalranoRealtimeMessageFactory.getClassType(_type).equals(RalranoRealtimeMessageFactory.ClassType.General)
                                && connectorClient.sdkListener != null)
                            message.onMessageReceived(connectorClient.sdkListener);
                    }
                });
            }
        }
    }



    public void setMatchListener(MatchListener matchListener){
        this.matchListener = matchListener ;
    }

    @Override
    protected RalranoSender getSender(String destination, Map<String,Object> data) {
        Map<String,String> headers = new HashMap<>() ;
        headers.put("X-Ralrano-Challenge-Id",matchId);
        return connectorClient.getPlatformAbstractionLayer().getSender(connectorClient,destination,headers,data);
    }

}
