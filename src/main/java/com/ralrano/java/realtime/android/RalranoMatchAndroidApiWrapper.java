package com.ralrano.java.realtime.android;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.ConnectResponse;

import java.util.List;
import java.util.Map;

/**
 * this one is just the wrapper for match socket connection which only carries 1 connection in 1
 * android jvm. So it is not needed to send matchId (ralranoMatchApiId) in functions.
 */
public class RalranoMatchAndroidApiWrapper {

    /**
     * This is shared by every wrapper instance. It must be assigned before any method is called,
     * since each dereferences it.
     */
    protected static RalranoMatchAndroidApi ralranoMatchApi;

    /**
     * sets current realtime sdk listener
     *
     * @param _realtimeSdkListener the listener
     */

    public void setRealtimeSdkListener(RealtimeSdkListener _realtimeSdkListener) {
        ralranoMatchApi.setRealtimeSdkListener(_realtimeSdkListener);
    }

    /**
     * sets the match listener to listen data received from other users in this match
     *
     * @param _matchListener the listener
     */
    public void setMatchListener(MatchListener _matchListener) {
        // Listeners go to the single shared match api, so every wrapper instance affects the same
        // one.
        ralranoMatchApi.setMatchListener(_matchListener);
    }

    /**
     * connects to the match service
     *
     * @return the connected user's id and username
     */
    public RalranoResponse<ConnectResponse> connect() {
        return ralranoMatchApi.connect();
    }

    /**
     * disconnects from the match service
     *
     * @return response without any value
     */
    public RalranoResponse<Void> disconnect() {
        return ralranoMatchApi.disconnect();
    }

    /**
     * sends an event with its data to the other users of the match, without waiting for an answer
     *
     * @param event   name of the event
     * @param message data of the event
     */
    public void sendEvent(final String event, final Map<String, String> message) {
        // RalranoMatchAndroidApi sends it on a thread of its own, so this returns at once.
        ralranoMatchApi.sendEvent(event, message);
    }

    /**
     * sends a direct datatype to target user
     *
     * @param targetUsername name of the target user
     * @param message        message to be sent
     * @return response without any value which has been sent by the Ralrano match server
     */
    public RalranoResponse<Void> directToUser(final String targetUsername, final String message) {
        // Runs on the caller's thread. Use directToUserAsync where the caller must not block.
        return ralranoMatchApi.directToUser(targetUsername, message);
    }

    /**
     * sends a direct datatype to target user asynchronously
     *
     * @param targetUsername name of the target user
     * @param message        message to be sent
     * @param callback       response without any value which has been sent by the Ralrano match
     *                       server is sent to this callback
     */
    public void directToUserAsync(final String targetUsername, final String message,
                                  final RalranoCallBack<Void> callback) {
        // Each call starts its own thread for the blocking send, then posts the response to the
        // shared callback executor, so callback runs there.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = directToUser(targetUsername, message);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        requestThread.start();
    }

    /**
     * sends a chat message to the match
     *
     * @param message chat message
     * @return response without any value which has been sent by the Ralrano match server
     */
    public RalranoResponse<Void> sendChatToMatch(final String message) {
        return ralranoMatchApi.sendChatToMatch(message);
    }

    /**
     * sends a chat message to the match asynchronously
     *
     * @param message  chat message
     * @param callback to be invoked when the message has been sent by the Ralrano match server
     */
    public void sendChatToMatchAsync(final String message, final RalranoCallBack<Void> callback) {
        // Same thread-then-executor pattern as directToUserAsync.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = sendChatToMatch(message);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        requestThread.start();
    }

    /**
     * sends the match result to the server when it is done
     *
     * @param winners winner or winners of the game
     * @return response without any value which has been sent by the Ralrano match server
     */
    public RalranoResponse<Void> sendMatchResult(final List<String> winners) {
        // winners is passed as given; an empty or null list is not checked here.
        return ralranoMatchApi.sendMatchResult(winners);
    }

    /**
     * sends the match result to the server when it is done asynchronously
     *
     * @param winners  winner or winners of the game
     * @param callback to be invoked when the message has been sent by the Ralrano match server
     */
    public void sendMatchResultAsync(final List<String> winners, final RalranoCallBack<Void> callback) {
        // Same pattern; callback is dereferenced only on the executor, so a null callback fails
        // there.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = sendMatchResult(winners);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        requestThread.start();
    }

}
