/*
 * Match requests: each builds a destination path from the receiver or match id, puts its arguments
 * into a data map with setApiParamData, and either waits for the server's answer through
 * sendAndReceive or, for events, sends without waiting.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.internal.RalranoResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RalranoMatchMethods  extends RalranoMatchApi {

    public RalranoResponse<Void> directToUser(String receiverId, String message){
        // For example, receiverId "u42" gives "/app/direct.u42".
        String destination="/app/direct."+receiverId;
        HashMap<String,Object> data = new HashMap<>();
        setApiParamData("message",message,data);
        return sendAndReceive(destination,data,Void.class);
    }

    public RalranoResponse<Void> sendChatToMatch(String message){
        String destination="/app/chat."+matchId;
        HashMap<String,Object> data = new HashMap<>();
        setApiParamData("message",message,data);
        return sendAndReceive(destination,data,Void.class);
    }

    public RalranoResponse<Void> sendMatchResult(List<String> winners){
        String destination="/app/challenge.result."+matchId;
        HashMap<String,Object> data = new HashMap<>();
        setApiParamData("winners",winners,data);
        return sendAndReceive(destination,data,Void.class);
    }


    /**
     * Sent through sendFast, so no clientRequestId is added and no answer is awaited; the event
     * name goes under "message" and the map under "data".
     */
    public void sendEvent(String event, Map<String,String> message) {
        String destination = "/app/challenge." + matchId;
        HashMap<String, Object> data = new HashMap<>();
        setApiParamData("message", event, data);
        setApiParamData("data", message, data);
        getSender(destination, data).sendFast();
    }
  
}
