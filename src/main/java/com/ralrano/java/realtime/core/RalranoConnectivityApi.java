/*
 * Dispatches server-pushed connectivity messages to the listener registered for their category.
 * notifyMessageReceived maps the _type tag to a message class via
 * RalranoConnectivityMessageFactory and deserializes the message with Gson. It keeps the raw JSON
 * on the message and drops the message if the connector's request-id check fails. Listeners are
 * called on the client callback executor. Match-found and challenge-ready messages first let the
 * subclass build the realtime match, and chat messages are acknowledged with sendDelivery after
 * the listener runs.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.models.connectivity.RalranoConnectivityMessageFactory;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public abstract class RalranoConnectivityApi extends RalranoApi {

    public void setMatchmakingListener(MatchmakingListener matchmakingListener) {
        this.matchmakingListener = matchmakingListener;
    }

    public void setChallengeListener(ChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }


    /**
     * Set through the setters above and read on the callback executor; a null listener means
     * messages of that category are discarded.
     */
    protected ChallengeListener challengeListener;
    protected ChatListener chatListener;
    protected MatchmakingListener matchmakingListener;

    /**
     * Subclasses build the realtime match from the payload; these run on the callback executor
     * only when the matching listener is set, just before that listener is notified.
     */
    protected abstract void generateRealtimeMatch(MatchFoundMessage matchFoundMessage);

    protected abstract void generateRealtimeMatch(ChallengeReadyMessage challengeReadyMessage);

    @Override
    protected void notifyMessageReceived(final String _type, final JsonObject jsonMessage) {

        // A message without a type tag cannot be classified, so it is dropped.
        if (_type == null) {
            return;
        }
        final Class<? extends RalranoConnectivityMessage> messageType =
                RalranoConnectivityMessageFactory.getClass(_type);
        final RalranoConnectivityMessage message = new Gson()
                .fromJson(jsonMessage, messageType);
        message.jsonElement = jsonMessage;
        // The connector decides from the raw JSON and type whether this message is delivered; a
        // rejected message never reaches the executor.
        if (!connectorClient.checkRequestId(jsonMessage, _type))
            return;
        RalranoClient._callbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (RalranoConnectivityMessageFactory.getClassType(_type)
                        .equals(RalranoConnectivityMessageFactory.ClassType.Matchmaking)) {
                    if (matchmakingListener == null)
                        return;
                    if (_type.equals(RalranoConnectivityMessage.MATCH_FOUND_MESSAGE))
                        generateRealtimeMatch((MatchFoundMessage) message);
                    message.onMessageReceived(matchmakingListener);
                } else if (RalranoConnectivityMessageFactory.getClassType(_type)
                        .equals(RalranoConnectivityMessageFactory.ClassType.Challenge)) {
                    if (challengeListener == null)
                        return;
                    if (_type.equals(RalranoConnectivityMessage.CHALLENGE_READY_MESSAGE))
                        generateRealtimeMatch((ChallengeReadyMessage) message);
                    message.onMessageReceived(challengeListener);
                } else if (RalranoConnectivityMessageFactory.getClassType(_type)
                        .equals(RalranoConnectivityMessageFactory.ClassType.Chat)) {
                    if (chatListener == null)
                        return;
                    message.onMessageReceived(chatListener);
                    // Reads deliveryId from the raw JSON, which chat messages must carry; the
                    // acknowledgement is sent only when a chat listener is present, and only after
                    // that listener returns.
                    sendDelivery(jsonMessage.get("deliveryId").getAsString());
                } else if (RalranoConnectivityMessageFactory.getClassType(_type)
                        .equals(RalranoConnectivityMessageFactory.ClassType.General)) {
                    if (connectorClient.sdkListener == null)
                        return;
                    message.onMessageReceived(connectorClient.sdkListener);
                }
            }
        });
    }

    @Override
    public String getServiceUrl() {
        // The system property, when set, replaces the default endpoint.
        return System.getProperty("ralrano.connectivity.url", "wss://ws.ralrano.com/connectivity/ws");
    }
}
