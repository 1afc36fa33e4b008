/*
 * A group's chat history. get hands the JSON to OfflineMessageResponse.readMessageList, so each
 * messageList entry becomes the class its _type names, and entries of unknown types are dropped.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A group's chat messages since the date asked for.
 */
public class GroupChatHistoryResponse {
    private List<RalranoConnectivityMessage> messageList;

    public List<RalranoConnectivityMessage> getMessageList() {
        return messageList;
    }

    public static GroupChatHistoryResponse get(JsonObject jsonObject) {
        GroupChatHistoryResponse response = new GroupChatHistoryResponse();
        response.messageList = OfflineMessageResponse.readMessageList(jsonObject);
        return response;
    }
}
