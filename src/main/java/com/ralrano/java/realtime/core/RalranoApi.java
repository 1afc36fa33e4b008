/*
 * Base for the realtime API clients: it owns one ConnectorClient, built with this instance, and
 * routes outbound calls through it. A request is built as a name-to-value map via setApiParamData
 * and handed to a RalranoSender from the connector's platform layer. sendAndReceive then turns the
 * JSON reply into a RalranoResponse. Subclasses supply the service URL, the connectivity id and
 * notifyMessageReceived, which handles server-pushed messages. createWebSocket builds the Android
 * socket whose handshake headers carry the connectivity id, plus the challenge id when this is a
 * RalranoMatchApi. Delivery acknowledgements and disconnectAsync run on new threads so the caller
 * does not wait.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.android.AndroidWebSocket;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.ConnectResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.GroupChatHistoryResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.OfflineMessageResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserChatHistoryResponse;
import com.ralrano.java.realtime.core.models.exception.ExceptionResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.NotActiveException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class RalranoApi {

    /**
     * Receives a pushed message's type tag and its JSON body; the implementation chooses which
     * listener gets it.
     */
    abstract protected void notifyMessageReceived(String _type, JsonObject jsonMessage);

    abstract public String getServiceUrl();

    abstract protected String getConnectivityId();

    protected ConnectorClient connectorClient;

    /**
     * Created in the constructor so every method below can rely on connectorClient being non-null.
     */
    public RalranoApi() {
        this.connectorClient = new ConnectorClient(this);
    }

    /**
     * Runs the blocking disconnect on a new thread, then posts the result to the client's callback
     * executor, so onResponse runs there and not on the worker thread; callback must be non-null.
     */
    public void disconnectAsync(final RalranoCallBack<Void> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = disconnect();
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        }).start();
    }

    public RalranoResponse<Void> disconnect() {
        return connectorClient.disconnect();
    }

    protected RalranoWebSocketAbstractionLayer createWebSocket(final String url,
                                                                final String xRalranoConnectivityId,
                                                                WebSocketListener webSocketListener) {
        // The anonymous subclass supplies the handshake headers; the map is rebuilt on every call
        // to getExtraHeaders.
        return new AndroidWebSocket(url, webSocketListener, xRalranoConnectivityId) {
            @Override
            public Map<String, String> getExtraHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("X-Ralrano-Connectivity-Id", xRalranoConnectivityId);
                // Only RalranoMatchApi instances add the challenge header, and matchId is read at
                // the moment the headers are requested.
                if (RalranoApi.this instanceof RalranoMatchApi)
                    header.put("X-Ralrano-Challenge-Id", ((RalranoMatchApi) RalranoApi.this).matchId);
                return header;
            }
        };
    }

    public RalranoResponse<ConnectResponse> connect() {
        return connectorClient.connect();
    }

    /**
     * Delegates to the connector's platform abstraction layer, which builds a sender bound to this
     * connector for the given endpoint path and payload.
     */
    protected RalranoSender getSender(String apiKey, Map<String, Object> data) {
        return connectorClient.getPlatformAbstractionLayer().getSender(connectorClient, apiKey, data);
    }

    /**
     * Fire-and-forget acknowledgement: the sender is built on the calling thread, but sendFast
     * runs on a fresh thread so the dispatcher is not held up, and whatever sendFast returns is
     * discarded.
     */
    protected void sendDelivery(String deliveryId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("deliveryId", deliveryId, data);
        final RalranoSender s = getSender("/app/chat/delivery", data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                s.sendFast();
            }
        }).start();


    }

    /**
     * Same pattern as sendDelivery, but acknowledges several ids in one request under
     * deliveryIdList.
     */
    protected void sendDeliveryList(List<String> deliveries) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("deliveryIdList", deliveries, data);
        final RalranoSender s = getSender("/app/chat/deliveryList", data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                s.sendFast();
            }
        }).start();


    }

    public void setRealtimeSdkListener(RealtimeSdkListener listener) {
        connectorClient.setRealtimeSdkListener(listener);
    }

    /**
     * Null values are skipped, so the key is absent from the payload rather than mapped to null.
     * Dates become UTC strings, String arrays become ArrayLists, and enums become their toString;
     * anything else, including boxed numbers and Lists, is stored as given. Example: a null
     * metaData leaves the map without a metaData key.
     */
    protected void setApiParamData(String name, Object value, Map<String, Object> data) {
        if (value != null)
            if (value instanceof Date) {
                data.put(name, convertDateToString((Date) value));
            } else if (value instanceof String[]) {
                ArrayList<String> arrayList = new ArrayList<>();
                Collections.addAll(arrayList, (String[]) value);
                data.put(name, arrayList);
            } else if (value instanceof Enum) {
                data.put(name, value.toString());
            } else {
                data.put(name, value);
            }
    }

    /**
     * send returns the reply JSON or null; NotActiveException, raised when there is no live
     * socket, maps to a WebSocketNotConnected error, and a null reply becomes a RequestTimeout
     * error in generateRalranoResponse.
     */
    protected <T> RalranoResponse<T> sendAndReceive(String apiKey,
                                                     Map<String, Object> data,
                                                     Class<T> classType) {

        RalranoSender ralranoSender = getSender(apiKey, data);

        JsonObject jsonObject;
        try {
            jsonObject = ralranoSender.send();
        } catch (NotActiveException e) {
            return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Not Connected");
        }
        return generateRalranoResponse(jsonObject, classType);
    }

    /**
     * The reply must carry a _type member. A reply typed .ExceptionResponse becomes an error with
     * the server's code and message. Otherwise the group-history, user-history and offline types
     * are built by their own static get parsers, and every other class is mapped by Gson.
     */
    private <T> RalranoResponse<T> generateRalranoResponse(JsonObject jsonObject, Class<T> classType) {
        if (jsonObject == null)
            return RalranoResponse.error(HttpStatusCode.RequestTimeout.code());
        if (jsonObject.get("_type").getAsString().equals(".ExceptionResponse")) {
            ExceptionResponse exceptionResponse = new Gson().fromJson(jsonObject, ExceptionResponse.class);
            String message = exceptionResponse.getException().message();
            return RalranoResponse.error(exceptionResponse.getException().code(), message);
        }
        return RalranoResponse.success(classType.cast(
                classType.equals(GroupChatHistoryResponse.class) ? GroupChatHistoryResponse.get(jsonObject) :
                        classType.equals(UserChatHistoryResponse.class) ? UserChatHistoryResponse.get(jsonObject) :
                                classType.equals(OfflineMessageResponse.class) ? OfflineMessageResponse.get(jsonObject) :
                                        new Gson().fromJson(jsonObject, classType)));
    }

    /**
     * A new formatter is built per call because SimpleDateFormat is not thread-safe. The UTC zone
     * makes the literal Z suffix match the time shown, whatever the device's zone is.
     */
    private String convertDateToString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }
}
