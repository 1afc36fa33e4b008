package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.models.connectivity.RalranoConnectivityMessageFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages kept for the user while they were not connected. ConnectorClient acknowledges
 * their deliveryIds as one list when this arrives.
 */
public class OfflineMessageResponse {
    private List<RalranoConnectivityMessage> messageList;

    public List<RalranoConnectivityMessage> getMessageList() {
        return messageList;
    }

    public static OfflineMessageResponse get(JsonObject jsonObject) {
        OfflineMessageResponse response = new OfflineMessageResponse();
        response.messageList = readMessageList(jsonObject);
        return response;
    }

    /**
     * Decodes each entry of "messageList" as the class its "_type" names. Entries of a type the
     * factory does not know are left out.
     */
    static List<RalranoConnectivityMessage> readMessageList(JsonObject jsonObject) {
        List<RalranoConnectivityMessage> messages = new ArrayList<>();
        Gson gson = new Gson();
        for (JsonElement element : jsonObject.getAsJsonArray("messageList")) {
            Class type = RalranoConnectivityMessageFactory.getClass(
                    element.getAsJsonObject().get("_type").getAsString());
            if (type != null)
                messages.add((RalranoConnectivityMessage) gson.fromJson(element, type));
        }
        return messages;
    }
}
