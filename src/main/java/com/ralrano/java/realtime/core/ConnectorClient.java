/*
 * Owns one websocket connection and makes connect and disconnect blocking calls: each call creates
 * a latch, fires an event into ConnectorStateEngine, and waits up to 15 s for a socket callback to
 * release it. Requests made through send get a numeric clientRequestId and a pending entry that
 * the caller waits on. processMessage, running on the thread that delivers socket text, parses
 * each message as JSON. A message that carries clientRequestId is handed to its waiting entry, and
 * any other message goes to the api's notifyMessageReceived. Matchmaking requestIds seen in
 * replies are recorded so that checkRequestId can filter later pushed matchmaking messages. The
 * caller thread and the socket thread share the state engine, the latches and pendingRequests.
 */
package com.ralrano.java.realtime.core;

import android.util.Log;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.Timber;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.ConnectResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.NotActiveException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Owns the websocket for one RalranoApi and drives ConnectorStateEngine. Server replies are
 * matched to waiting callers by clientRequestId.
 */
public class ConnectorClient {


    private static final String TAG = "RalranoSdk->" + ConnectorClient.class.getSimpleName();
    /**
     * Bounds the wait of connect, disconnect and each send; after 15 s the caller gets an error or
     * a null reply.
     */
    private static final int TIMEOUT_IN_SECONDS = 15;
    /**
     * Each latch is released by exactly one event: a connect result, a requested close, or one
     * reply.
     */
    private static final int LATCH_COUNT = 1;
    /**
     * Static, so setPlatformAbstractionLayer on any instance changes it for every ConnectorClient;
     * getSender and sendFast read it.
     */
    private static PlatformAbstractionLayer platformAbstractionLayer ;

    private RalranoApi ralranoApi ;
    protected RealtimeSdkListener sdkListener ;

    private ConnectorStateEngine connectorStateEngine ;
    /**
     * Replaced on every connect; released by onConnect, or by onError while the state is still
     * CONNECTING.
     */
    private CountDownLatch connectLatch ;
    /**
     * Replaced on every disconnect; released only by onDisconnect when that close was requested.
     */
    private CountDownLatch disconnectLatch ;
    private RalranoWebSocketAbstractionLayer webSocket;
    //this is for requestId-latch map to be created on request thread and used on ws thread! so it must be thread safe

    private Map<String, DataReceivedEvent> pendingRequests = new ConcurrentHashMap<>(10, 0.75f, 1);
    /**
     * Ids start at "1" and only grow, and incrementAndGet keeps them unique when several threads
     * call send at once.
     */
    private final AtomicLong lastRequestId = new AtomicLong();
    /**
     * Plain list, filled by sendResponseToMainThread and read or pruned by checkRequestId; both
     * run on the message path.
     */
    private List<String> matchmakingRequestIdList ;
    private Gson gson ;


    public ConnectorClient(RalranoApi ralranoApi){
        matchmakingRequestIdList = new ArrayList<>() ;
        this.ralranoApi = ralranoApi;
        this.connectorStateEngine = new ConnectorStateEngine(this);
        gson = new Gson() ;
    }



    /**
     * connect returns an error if it could not connect to server or if it is already connected or connecting.
     */
    public RalranoResponse<ConnectResponse> connect() {
        // Only STOPPED goes on to connect; CONNECTED and the transitional CONNECTING or
        // DISCONNECTING states return errors, all with the WebSocketNotConnected code.
        if (connectorStateEngine.getConnectionState() == ConnectorStateEngine.ConnectorState.CONNECTED) {
            return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Connected now");
        }
        else if (connectorStateEngine.getConnectionState() != ConnectorStateEngine.ConnectorState.STOPPED) {
            return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Action is running");
        }
        else {
            return connectSynchronized();
        }
    }
    /**
     * Once the latch is released, the state tells the outcome: CONNECTED means onConnect fired,
     * and STOPPED means onError ended the attempt. On timeout, GENERAL_ERROR moves CONNECTING to
     * STOPPED and closes the socket before the error is returned.
     */
    private synchronized RalranoResponse<ConnectResponse> connectSynchronized() {
        // The latch must exist before CONNECT is fired, because CONNECT builds the socket, and its
        // callbacks count this latch down, possibly before await is reached.
        connectLatch = new CountDownLatch(LATCH_COUNT);
        Timber.log(Log.INFO,"connecting");
        connectorStateEngine.changeState(ConnectorStateEngine.StateChangeEvent.CONNECT);
        try {
            if (connectLatch.await(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)) {
                if (connectorStateEngine.getConnectionState() == ConnectorStateEngine.ConnectorState.CONNECTED) {
                    // The user id and name are read from fields the socket layer filled in during
                    // the handshake.
                    return RalranoResponse.success(new ConnectResponse(webSocket.userId,webSocket.username));
                } else {
                    return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Error connecting");
                }
            } else {
                Timber.log(Log.ERROR,"Timeout waiting to connect");
                connectorStateEngine.changeState(ConnectorStateEngine.StateChangeEvent.GENERAL_ERROR);
                return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Timeout waiting to connect");
            }
        } catch (InterruptedException e) {
            Timber.log(Log.ERROR,e);
            return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Error while connecting");
        }
    }

    /**
     * disconnect would only happen if it is connected.
     */
    public RalranoResponse<Void> disconnect() {
        // Only CONNECTED proceeds; STOPPED and the transitional states return errors without
        // touching the socket.
        if (connectorStateEngine.getConnectionState() == ConnectorStateEngine.ConnectorState.STOPPED) {
            return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "You are not connected");
        } else if (connectorStateEngine.getConnectionState() != ConnectorStateEngine.ConnectorState.CONNECTED) {
            return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Action is running");
        } else {
            return disconnectSynchronized();
        }
    }
    private synchronized RalranoResponse<Void> disconnectSynchronized() {
        // Created before DISCONNECT is fired, since closing the socket can fire onDisconnect right
        // away.
        disconnectLatch = new CountDownLatch(LATCH_COUNT);
        Timber.log(Log.INFO,"disconnecting");
        connectorStateEngine.changeState(ConnectorStateEngine.StateChangeEvent.DISCONNECT);
        try {
            if (disconnectLatch.await(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS))
                return RalranoResponse.success(null);
            else {
                Timber.log(Log.ERROR,"Timeout waiting to disconnect");
                // From DISCONNECTING, GENERAL_ERROR only moves the state to STOPPED; the socket is
                // not closed again.
                connectorStateEngine.changeState(ConnectorStateEngine.StateChangeEvent.GENERAL_ERROR);
                return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Timeout waiting to disconnect");
            }
        } catch (InterruptedException e) {
            Timber.log(Log.ERROR,e);
            return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Error while disconnecting");
        }
    }


    void sendDisconnect(){
        webSocket.disconnect();
    }

    /**
     * Called by the state engine on CONNECT from STOPPED. Each call builds a new socket and
     * overwrites the previous webSocket reference.
     */
    void createWSAndConnect(String serviceUrl,String connectivityId) {
        webSocket = ralranoApi.createWebSocket(serviceUrl, connectivityId, new WebSocketListener() {
            @Override
            public void onMessage(String message) {
                processMessage(message);
            }

            @Override
            public void onConnect() {
                Timber.log(Log.INFO,"WebSocket connected");
                connectorStateEngine.changeState(ConnectorStateEngine.StateChangeEvent.CONNECTED);
                // Counted down after the state change, so the waiting connect call wakes to
                // CONNECTED and returns success.
                connectLatch.countDown();

            }

            @Override
            public void onDisconnect() {
                // The && short-circuits, so disconnectLatch is read only in DISCONNECTING, a state
                // reached only after disconnectSynchronized has created it. A count of 1 means the
                // waiter has not yet been released.
                boolean requested = connectorStateEngine.getConnectionState() == ConnectorStateEngine.ConnectorState.DISCONNECTING
                        && disconnectLatch.getCount() == 1;
                // Moves CONNECTED or DISCONNECTING to STOPPED, before the waiting caller is
                // released, so it can connect again at once. In STOPPED or CONNECTING the event
                // has no effect.
                connectorStateEngine.changeState(ConnectorStateEngine.StateChangeEvent.DISCONNECTED);
                if (requested)
                    disconnectLatch.countDown();
                else {
                    // A drop nobody asked for, such as a server close, is reported to the listener
                    // on the callback executor rather than on the socket thread.
                    RalranoClient._callbackExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (sdkListener!=null)
                                sdkListener.onDisconnect();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception exception) {
                Timber.log(Log.ERROR,exception);
                // Captured before the event, because GENERAL_ERROR moves CONNECTING to STOPPED.
                // Only a failed connect releases its waiter, which then sees STOPPED and returns
                // "Error connecting". In CONNECTED the engine ignores GENERAL_ERROR, so the state
                // and any waiters are left unchanged.
                boolean connecting = connectorStateEngine.getConnectionState() == ConnectorStateEngine.ConnectorState.CONNECTING;
                connectorStateEngine.changeState(ConnectorStateEngine.StateChangeEvent.GENERAL_ERROR);
                if (connecting)
                    connectLatch.countDown();
            }
        });
        // Connectivity sessions connect without a match id. Any other api must be a
        // RalranoMatchApi, or the cast throws ClassCastException.
        if (ralranoApi instanceof RalranoConnectivityApi){
            webSocket.connect(null);

        }else{
            String matchId = ((RalranoMatchApi)ralranoApi).matchId ;
            webSocket.connect(matchId);
        }
    }

    /**
     * Null or empty text is ignored. Any message with clientRequestId counts as a reply to send,
     * and every other message is a pushed event for the api.
     */
    private void processMessage(String rawMessage){
        if (rawMessage == null || rawMessage.length() == 0)
            return ;
        JsonObject object = new JsonParser().parse(rawMessage).getAsJsonObject();
        String _type =  object.get("_type").getAsString() ;
        if (_type!=null){
            if (object.has("clientRequestId"))
                sendResponseToMainThread(object);
            else
                ralranoApi.notifyMessageReceived(_type,object);
        }
        else
            Timber.log(Log.ERROR,"_type field not found in message");
    }


    /**
     * Returns whether a pushed message should be delivered. With no requestId it is always
     * delivered, and an unrecorded id is dropped. Example: a reply carrying requestId "r7" records
     * "r7"; then MATCH_UPDATE with "r7" passes and keeps it, MATCH_FOUND passes and removes it,
     * and a later update with "r7" is dropped. Any other type with a recorded id returns false.
     */
    protected boolean checkRequestId(JsonElement object,String _type) {
        if (!object.getAsJsonObject().has("requestId")) {
            return true ;
        }
        String requestId = object.getAsJsonObject().get("requestId").getAsString();
        if (!matchmakingRequestIdList.contains(requestId))
            return false;
        if (_type.equals(RalranoConnectivityMessage.MATCH_FOUND_MESSAGE) || _type.equals(RalranoConnectivityMessage.MATCH_NOT_FOUND_MESSAGE)) {
            matchmakingRequestIdList.remove(requestId);
            return true;
        }
        return _type.equals(RalranoConnectivityMessage.MATCH_UPDATE_MESSAGE);
    }


    /**
     * Runs on the socket thread. Offline chat list replies first send their delivery ids back
     * through the api, then the reply is handed to the waiting send.
     */
    private void sendResponseToMainThread(JsonObject data) {
        if (data.get("_type").getAsString().equals(".OfflineChatMessageListResponse")) {
            List<String> deliveryList = getDeliveryIdList(data);
            if (deliveryList.size() > 0) {
                ralranoApi.sendDeliveryList(deliveryList);
            }
        }
        String requestId = data.get("clientRequestId").getAsString();
        if (requestId == null) {
            Timber.log(Log.ERROR,"Request id from server was null. " + data.toString());
            return;
        }
        // Recorded so that later pushed matchmaking messages with this requestId pass
        // checkRequestId.
        if (data.has("requestId"))
            matchmakingRequestIdList.add(data.get("requestId").getAsString());

        DataReceivedEvent dataReceivedEvent = pendingRequests.get(requestId);
        // No entry is found when the waiter already timed out and removed it, or when a reply
        // repeats; the message is logged and dropped.
        if (dataReceivedEvent != null) {
            // data is set before countDown, and the latch's await/countDown ordering makes it
            // visible to the waiting thread once it wakes.
            dataReceivedEvent.data = data;
            dataReceivedEvent.latch.countDown();
        } else
            Timber.log(Log.ERROR,"No data found for request id: " + requestId);
    }

    /**
     * Every messageList element must be an object with a deliveryId; ids keep the list's order.
     */
    private List<String> getDeliveryIdList(JsonObject data) {
        List<String> deliveryIdList = new ArrayList<>();
        JsonArray objectList = data.get("messageList").getAsJsonArray();
        Iterator<JsonElement> iterator = objectList.iterator();
        while (iterator.hasNext()) {
            JsonElement element = iterator.next();
            String deliveryId = element.getAsJsonObject().get("deliveryId").getAsString();
            deliveryIdList.add(deliveryId);
        }

        return deliveryIdList;
    }


    /**
     * Blocks up to 15 s and adds clientRequestId to the caller's map, so the map is changed. It
     * returns the reply, or null if none arrived in time or a checked exception was logged;
     * runtime exceptions propagate.
     */
    public JsonObject send(String destination,Map<String,Object> msg, Map<String,String> extraHeader) throws NotActiveException{
        if (!isConnected()){
            throw new NotActiveException("WS is not connected") ;
        }
        try {
            String requestId = String.valueOf(lastRequestId.incrementAndGet());
            msg.put("clientRequestId", requestId);
            DataReceivedEvent dataReceivedEvent = new DataReceivedEvent(requestId);
            // Registered before sending, so a reply that arrives before waitForResponseFromServer
            // runs still finds its entry.
            pendingRequests.put(requestId, dataReceivedEvent);
            sendNoWait(destination, msg ,extraHeader);
            waitForResponseFromServer(dataReceivedEvent);
            // Still null when the wait timed out, because only sendResponseToMainThread sets data.
            return dataReceivedEvent.data;
        }catch (RuntimeException e){
            throw e ;
        }  catch (Throwable e){
            Timber.log(Log.ERROR,e);
        }
        return null;
    }




    /**
     * Sends without a clientRequestId and without waiting, so any answer arrives as a pushed
     * message. When not connected it logs, and sendNoWait then throws NotActiveException, which is
     * caught and logged here.
     */
    public void sendFast(String destination,Map<String,Object> msg, Map<String,String> extraHeader){
        if (!isConnected()){
            platformAbstractionLayer.logError("WS is not connected") ;
        }
        try {
            sendNoWait(destination, msg,extraHeader);
        }catch (RuntimeException e){
            throw e ;
        } catch (Throwable e){
            Timber.log(Log.ERROR,e);
        }
    }



    private Map<String,Object> sendNoWait(String destination, Map<String,Object> msg, Map<String,String> extraHeader) throws NotActiveException{
        if (!isConnected())
            throw new NotActiveException("WS is not connected") ;

        // The map, including any clientRequestId added by send, becomes the JSON body, with
        // extraHeader passed beside it to the socket.
        String json = new Gson().toJson(msg);
        webSocket.send(destination,json,extraHeader);
        Map<String, Object> result = new HashMap<>();
        result.put("success", "message sent");
        return result;
    }



    /**
     * The result of await is not used; whether a reply came is shown only by data being non-null.
     * The finally block removes the entry in every case, so late replies are dropped.
     */
    private void waitForResponseFromServer(DataReceivedEvent dataReceivedEvent){
        try {
            dataReceivedEvent.latch.await(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Timber.log(Log.ERROR,e);
        } finally {
            pendingRequests.remove(dataReceivedEvent.requestId);
        }
    }





    /**
     * Writes the static field, so the change applies to all instances.
     */
    public void setPlatformAbstractionLayer(PlatformAbstractionLayer platformAbstractionLayer) {
        ConnectorClient.platformAbstractionLayer = platformAbstractionLayer;
    }

    private boolean isConnected() {
        return connectorStateEngine.getConnectionState().equals(ConnectorStateEngine.ConnectorState.CONNECTED);
    }

    public String getConnectivityId() {
        return ralranoApi.getConnectivityId();
    }

    public String getServiceUrl(){
        return ralranoApi.getServiceUrl() ;
    }

    public PlatformAbstractionLayer getPlatformAbstractionLayer(){
        return platformAbstractionLayer ;
    }

    public void setRealtimeSdkListener(RealtimeSdkListener sdkListener) {
        this.sdkListener = sdkListener ;
    }


    /**
     * One per send call: the latch counts one reply, and data stays null until that reply arrives.
     */
    private class DataReceivedEvent {
        String requestId;
        CountDownLatch latch;
        JsonObject data;
        DataReceivedEvent(String requestId) {
            this.requestId = requestId;
            this.latch = new CountDownLatch(LATCH_COUNT);
        }
    }


}
