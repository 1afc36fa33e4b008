/*
 * Receives the six chat events. Each chat message class casts the listener it is handed to this
 * interface and calls the one method for its own type, so an implementor has to handle all six.
 */
package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.connectivity.chat.ChatInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.SimpleChatMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserAddedMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserJoinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserLeftMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserRemovedMessage;

/**
 * Callbacks for chat messages and chat group events. Each chat message class calls exactly one of
 * these.
 */
public interface ChatListener extends RalranoListener {
    /**
     * Gets both direct and group messages. Whichever of receiverId or groupId is non-null on
     * SimpleChatMessage tells them apart.
     */
    void onChatMessage(SimpleChatMessage simpleChatMessage);

    void onChatInvitation(ChatInvitationMessage chatInvitationMessage);

    void onChatGroupUserAdded(UserAddedMessage userAddedMessage);

    void onChatGroupUserJoined(UserJoinedMessage userJoinedMessage);

    void onChatGroupUserLeft(UserLeftMessage userLeftMessage);

    void onChatGroupUserRemoved(UserRemovedMessage userRemovedMessage);
}
