/*
 * The user's one-to-one chat history. get decodes it with the same
 * OfflineMessageResponse.readMessageList as the group history and offline messages use, so all
 * three expect the same messageList shape.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The chat messages between the user and others since the date asked for.
 */
public class UserChatHistoryResponse {
    private List<RalranoConnectivityMessage> messageList;

    public List<RalranoConnectivityMessage> getMessageList() {
        return messageList;
    }

    public static UserChatHistoryResponse get(JsonObject jsonObject) {
        UserChatHistoryResponse response = new UserChatHistoryResponse();
        response.messageList = OfflineMessageResponse.readMessageList(jsonObject);
        return response;
    }
}
