package com.ralrano.java.realtime.android;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.ConnectResponse;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ActiveChallengesListResponse;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupCreationResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupMembersListResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupType;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupsListResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.GroupChatHistoryResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.OfflineMessageResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserChatHistoryResponse;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchmakingResponse;

import java.util.List;

/**
 * This class is defined because only one static ralranoConnectivityApi is in use.
 * So it is not needed to send id as parameter in these functions
 */
public class RalranoConnectivityAndroidApiWrapper {

    /**
     * This is shared by every wrapper instance. It must be assigned before any method here is
     * called, since each method dereferences it.
     */
    protected static RalranoConnectivityAndroidApi ralranoConnectivityApi;

    /**
     * Listeners are passed to the single shared api, so every wrapper instance affects the same
     * one.
     */
    public void setMatchmakingListener(MatchmakingListener _matchmakingListener) {
        ralranoConnectivityApi.setMatchmakingListener(_matchmakingListener);
    }

    public void setChallengeListener(ChallengeListener givenChallengeListener) {
        ralranoConnectivityApi.setChallengeListener(givenChallengeListener);
    }

    public void setChatListener(ChatListener givenChatListener) {
        ralranoConnectivityApi.setChatListener(givenChatListener);
    }

    /**
     * sets current realtime sdk listener
     *
     * @param _realtimeSdkListener the listener
     */
    public void setRealtimeSdkListener(RealtimeSdkListener _realtimeSdkListener) {
        ralranoConnectivityApi.setRealtimeSdkListener(_realtimeSdkListener);
    }

    /**
     * connects to the connectivity service
     *
     * @return the connected user's id and username
     */
    public RalranoResponse<ConnectResponse> connect() {
        return ralranoConnectivityApi.connect();
    }

    /**
     * connects to the connectivity service asynchronously
     *
     * @param callback callback onResponse with success means connected successfully
     */
    public void connectAsync(final RalranoCallBack<ConnectResponse> callback) {
        Thread connectorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ConnectResponse> response = connect();
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        connectorThread.start();
    }

    /**
     * disconnects from the connectivity service
     *
     * @param callback callback onResponse with success means disconnected successfully
     */
    public void disconnectAsync(RalranoCallBack<Void> callback) {
        // Delegated directly. Unlike the other Async methods here, this wrapper starts no thread
        // of its own.
        ralranoConnectivityApi.disconnectAsync(callback);
    }

    /**
     * disconnects from the connectivity service
     *
     * @return response without any value
     */
    public RalranoResponse<Void> disconnect() {
        // Synchronous counterpart of disconnectAsync; it runs on the caller's thread.
        return ralranoConnectivityApi.disconnect();
    }

    ///////                        Matchmaking Functions
    ////////////////////////////////////////////////////////////////////////

    /**
     * requests a match with specified information and waits for it
     *
     * @param packageName package name it refers to your created matchmaking
     * @param skill       your skill score
     * @param metaData    filter string to neglect other matchmaking request
     * @return the matchId and players information on the same package name
     */
    public RalranoResponse<MatchmakingResponse> requestMatchmaking(final String packageName, final int skill, final String metaData) {
        // This waits for a match on the caller's thread. Use requestMatchmakingAsync where the
        // caller must not block.
        return ralranoConnectivityApi.matchmakingRequest(packageName, skill, metaData);
    }

    /**
     * requests a match with specified information and waits for it asynchronously
     *
     * @param packageName package name it refers to your created matchmaking
     * @param skill       your skill score
     * @param metaData    filter string to neglect other matchmaking request
     * @param callback    contains the matchId and players information on the same package name
     */
    public void requestMatchmakingAsync(final String packageName, final int skill, final String metaData, final RalranoCallBack<MatchmakingResponse> callback) {
        // A fresh thread is started per call to run the blocking request, so concurrent calls each
        // get their own thread with no pooling or limit.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request finishes on the worker thread before its result is handed on.
                final RalranoResponse<MatchmakingResponse> response = requestMatchmaking(packageName, skill, metaData);
                // The response is posted to the shared callback executor, so callback runs there
                // and not on the worker thread. A null callback fails inside that executor rather
                // than in the caller.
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
     * cancels the pending request in the specified package name
     *
     * @param packageName the specified ralrano matchmaking package name
     * @param requestId   the waiting match request id
     * @return the response with no data and any error code to notify success
     */

    public RalranoResponse<Void> cancelMatchmaking(final String packageName, final String requestId) {
        // Runs on the caller's thread; both ids are passed through unchecked.
        return ralranoConnectivityApi.matchmakingCancellationRequest(packageName, requestId);
    }

    /**
     * cancels the pending request in the specified package name asynchronously
     *
     * @param packageName the specified ralrano matchmaking package name
     * @param requestId   the waiting match request id
     * @param callback    the response with no data and any error code to notify success is send to this callback
     */

    public void cancelMatchmakingAsync(final String packageName, final String requestId, final RalranoCallBack<Void> callback) {
        // Same pattern as requestMatchmakingAsync: a new thread runs the blocking cancellation,
        // then the result goes to the callback executor.
        Thread cancellerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = cancelMatchmaking(packageName, requestId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        cancellerThread.start();
    }

    ///////                        Challenge Functions
    ////////////////////////////////////////////////////////////////////////

    /**
     * makes a challenge to the list of user
     *
     * @param userList      challenged users list
     * @param joiningTime   the challenge expiration time
     * @param minimumPlayer the number of players joined that match automatically starts
     * @return the challenge sent, with all its information
     */
    public RalranoResponse<ChallengeResponse> requestChallenge(final List<String> userList, final int joiningTime, final Integer minimumPlayer) {
        // minimumPlayer is boxed, so null is passed through unchanged. joiningTime is a primitive
        // and always has a value.
        return ralranoConnectivityApi.challengeRequest(userList, joiningTime, minimumPlayer);
    }

    /**
     * makes a challenge to the list of user asynchronously
     *
     * @param userList      challenged users list
     * @param joiningTime   the challenge expiration time
     * @param minimumPlayer the number of players joined that match automatically starts
     * @param callback      the challenge sent is sent to this callback, with all its information
     */
    public void requestChallengeAsync(final List<String> userList, final int joiningTime, final Integer minimumPlayer, final RalranoCallBack<ChallengeResponse> callback) {
        // A new thread per call runs requestChallenge, then the response is posted to the callback
        // executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ChallengeResponse> response = requestChallenge(userList, joiningTime, minimumPlayer);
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
     * accepts a challenge request
     *
     * @param challengeId challengeId in question
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> acceptChallenge(final String challengeId) {
        // Runs on the caller's thread; challengeId is passed through unchecked.
        return ralranoConnectivityApi.acceptChallenge(challengeId);
    }

    /**
     * accepts a challenge request asynchronously
     *
     * @param challengeId challengeId in question
     * @param callback    the response with no data and any error code to notify success is invoked on this callback
     */
    public void acceptChallengeAsync(final String challengeId, final RalranoCallBack<Void> callback) {
        // A new thread runs acceptChallenge, and callback receives its response on the callback
        // executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = acceptChallenge(challengeId);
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
     * cancels a challenge request
     *
     * @param challengeId id of the challenge
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> cancelChallenge(final String challengeId) {
        return ralranoConnectivityApi.cancelChallenge(challengeId);
    }

    /**
     * cancels a challenge request asynchronously
     *
     * @param challengeId id of the challenge
     * @param callback    the response with no data and any error code to notify success is invoked on this callback
     */
    public void cancelChallengeAsync(final String challengeId, final RalranoCallBack<Void> callback) {
        // Same thread-then-executor pattern; callback is dereferenced only on the executor.
        Thread cancellerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = cancelChallenge(challengeId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        cancellerThread.start();
    }

    /**
     * declines a challenge request
     *
     * @param challengeId id of the challenge
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> declineChallenge(final String challengeId) {
        return ralranoConnectivityApi.declineChallenge(challengeId);
    }

    /**
     * declines a challenge request asynchronously
     *
     * @param challengeId id of the challenge
     * @param callback    the response with no data and any error code to notify success is invoked on this callback
     */
    public void declineChallengeAsync(final String challengeId, final RalranoCallBack<Void> callback) {
        // Same pattern: the blocking decline runs on its own thread, and the response reaches
        // callback through the executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = declineChallenge(challengeId);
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
     * gets list of user's active challenges
     *
     * @return user's active challenges
     */
    public RalranoResponse<ActiveChallengesListResponse> requestListOfActiveChallenges() {
        // Takes no arguments and runs on the caller's thread.
        return ralranoConnectivityApi.activeChallengeListRequest();
    }

    /**
     * gets list of user's active challenges asynchronously
     *
     * @param callback user's active challenges are sent to this callback
     */
    public void requestListOfActiveChallengesAsync(final RalranoCallBack<ActiveChallengesListResponse> callback) {
        // A new thread per call fetches the list, then hands the response to the callback
        // executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ActiveChallengesListResponse> response = requestListOfActiveChallenges();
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

    ///////                        Chat Group Functions
    ////////////////////////////////////////////////////////////////////////

    /**
     * creates a group
     *
     * @param groupName group name
     * @param type      group type
     * @return the group creation response
     */
    public RalranoResponse<ChatGroupCreationResponse> createChatGroup(final String groupName, final ChatGroupType type) {
        // groupName and type are passed through as given; nothing is validated here.
        return ralranoConnectivityApi.createChatGroup(groupName, type);
    }

    /**
     * creates a group asynchronously
     *
     * @param groupName group name
     * @param groupType group type
     * @param callback  the group creation response is sent to this callback
     */
    public void createChatGroupAsync(final String groupName, final ChatGroupType groupType, final RalranoCallBack<ChatGroupCreationResponse> callback) {
        // The parameter is named groupType here but is passed as the type argument of
        // createChatGroup.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ChatGroupCreationResponse> response = createChatGroup(groupName, groupType);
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
     * gets list of groups this user is part of them
     *
     * @return list of groups this user is part of them
     */
    public RalranoResponse<ChatGroupsListResponse> requestListOfChatGroups() {
        return ralranoConnectivityApi.chatGroupsListRequest();
    }

    /**
     * gets list of groups this user is part of them asynchronously
     *
     * @param callback list of groups this user is part of them are sent to this callback
     */
    public void requestListOfChatGroupsAsync(final RalranoCallBack<ChatGroupsListResponse> callback) {
        // The blocking list request runs on its own thread; callback runs later on the callback
        // executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ChatGroupsListResponse> response = requestListOfChatGroups();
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
     * gets list of user in a group
     *
     * @param groupId id of the group
     * @return list of user in a group
     */
    public RalranoResponse<ChatGroupMembersListResponse> requestListOfChatGroupMembers(final String groupId) {
        return ralranoConnectivityApi.chatGroupMembersListRequest(groupId);
    }

    /**
     * gets list of user in a group asynchronously
     *
     * @param groupId  id of the group
     * @param callback list of user in a group is sent to this callback
     */
    public void requestListOfChatGroupMembersAsync(final String groupId, final RalranoCallBack<ChatGroupMembersListResponse> callback) {
        // Same pattern: a new thread runs the members request for groupId, then the executor
        // delivers the response.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ChatGroupMembersListResponse> response = requestListOfChatGroupMembers(groupId);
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

    ///////                        history and offline messages Functions
    ////////////////////////////////////////////////////////////////////////

    /**
     * requests history of group chats from timestamp
     *
     * @param groupId  interested group id
     * @param fromDate start of history
     * @return group chat history in interval after that timestamp
     */
    public RalranoResponse<GroupChatHistoryResponse> requestGroupChatHistory(final String groupId, final long fromDate) {
        // fromDate is a long timestamp passed unchanged; no range check is done here.
        return ralranoConnectivityApi.groupChatHistoryRequest(groupId, fromDate);
    }

    /**
     * requests history of group chats from timestamp asynchronously
     *
     * @param groupId  interested group id
     * @param fromDate start of history
     * @param callback group chat history is sent to this callback after that timestamp
     */
    public void requestGroupChatHistoryAsync(final String groupId, final long fromDate, final RalranoCallBack<GroupChatHistoryResponse> callback) {
        // The history request runs on a new thread, and callback gets the response on the callback
        // executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<GroupChatHistoryResponse> response = requestGroupChatHistory(groupId, fromDate);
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
     * requests history of user chats from timestamp
     *
     * @param fromDate start of history
     * @return user chat history after that timestamp
     */
    public RalranoResponse<UserChatHistoryResponse> requestUserChatHistory(final long fromDate) {
        // Like the group variant, fromDate is passed through without a range check.
        return ralranoConnectivityApi.userChatHistoryRequest(fromDate);
    }

    /**
     * requests history of user chats from timestamp asynchronously
     *
     * @param fromDate start of history
     * @param callback user chat history is sent to this callback after that timestamp
     */
    public void requestUserChatHistoryAsync(final long fromDate, final RalranoCallBack<UserChatHistoryResponse> callback) {
        // A new thread per call runs the user history request before the executor delivers the
        // result.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<UserChatHistoryResponse> response = requestUserChatHistory(fromDate);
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
     * gets offline direct and group messages
     *
     * @return offline direct and group messages
     */
    public RalranoResponse<OfflineMessageResponse> requestOfflineMessages() {
        // Fetches direct and group messages together, on the caller's thread.
        return ralranoConnectivityApi.offlineMessagesRequest();
    }

    /**
     * gets offline direct and group messages asynchronously
     *
     * @param callback offline messages are sent to this callback
     */
    public void requestOfflineMessagesAsync(final RalranoCallBack<OfflineMessageResponse> callback) {
        // The offline messages request runs on its own thread; callback is invoked on the
        // executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<OfflineMessageResponse> response = requestOfflineMessages();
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

    ///////                        Controlling Chat group Functions
    ////////////////////////////////////////////////////////////////////////

    /**
     * adds a user to group's member list
     *
     * @param groupId  group's id
     * @param targetId added user id
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> addMemberToChatGroup(final String groupId, final String targetId) {
        // groupId and targetId are passed through in that order; swapping them changes which group
        // and user are meant.
        return ralranoConnectivityApi.addMemberToChatGroup(groupId, targetId);
    }

    /**
     * adds a user to group's member list asynchronously
     *
     * @param groupId  group's id
     * @param targetId added user id
     * @param callback the response with no data and any error code to notify success is invoked on this callback
     */
    public void addMemberToChatGroupAsync(final String groupId, final String targetId, final RalranoCallBack<Void> callback) {
        // A new thread per call runs addMemberToChatGroup, then the executor delivers the
        // response.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = addMemberToChatGroup(groupId, targetId);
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
     * removes a user from group's member list
     *
     * @param groupId  group's id
     * @param targetId removed user id
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> removeMemberFromChatGroup(final String groupId, final String targetId) {
        return ralranoConnectivityApi.removeMemberFromChatGroup(groupId, targetId);
    }

    /**
     * removes a user from group's member list asynchronously
     *
     * @param groupId  group's id
     * @param targetId removed user id
     * @param callback the response with no data and any error code to notify success is invoked on this callback
     */
    public void removeMemberFromChatGroupAsync(final String groupId, final String targetId, final RalranoCallBack<Void> callback) {
        // Same thread-then-executor pattern as addMemberToChatGroupAsync.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = removeMemberFromChatGroup(groupId, targetId);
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
     * adds a user to group's owner list
     *
     * @param groupId  group's id
     * @param targetId added user id
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> addOwnerToChatGroup(final String groupId, final String targetId) {
        return ralranoConnectivityApi.addOwnerToChatGroup(groupId, targetId);
    }

    /**
     * adds a user to group's owner list asynchronously
     *
     * @param groupId  group's id
     * @param targetId added user id
     * @param callback the response with no data and any error code to notify success is invoked on this callback
     */
    public void addOwnerToChatGroupAsync(final String groupId, final String targetId, final RalranoCallBack<Void> callback) {
        // Same pattern; callback is dereferenced only on the executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = addOwnerToChatGroup(groupId, targetId);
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
     * joins a user to group's member list
     *
     * @param groupId group's id
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> joinChatGroup(final String groupId) {
        return ralranoConnectivityApi.joinChatGroup(groupId);
    }

    /**
     * joins a user to group's member list asynchronously
     *
     * @param groupId  group's id
     * @param callback the response with no data and any error code to notify success is invoked on this callback
     */
    public void joinChatGroupAsync(final String groupId, final RalranoCallBack<Void> callback) {
        // The join runs on its own thread; callback receives the response on the executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = joinChatGroup(groupId);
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
     * leaves a user from group's member list
     *
     * @param groupId group's id
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> leaveChatGroup(final String groupId) {
        return ralranoConnectivityApi.leaveChatGroup(groupId);
    }

    /**
     * leaves a user from group's member list asynchronously
     *
     * @param groupId  group's id
     * @param callback the response with no data and any error code to notify success is invoked on this callback
     */
    public void leaveChatGroupAsync(final String groupId, final RalranoCallBack<Void> callback) {
        // Same pattern as joinChatGroupAsync, for leaving.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = leaveChatGroup(groupId);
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
     * sends an invitation to a user to join group
     *
     * @param groupId  group's id
     * @param targetId target user id
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> inviteUserToChatGroup(final String groupId, final String targetId) {
        return ralranoConnectivityApi.inviteUserToChatGroup(groupId, targetId);
    }

    /**
     * sends an invitation to a user to join group asynchronously
     *
     * @param groupId  group's id
     * @param targetId target user id
     * @param callback the response with no data and any error code to notify success is invoked on this callback
     */
    public void inviteUserToChatGroupAsync(final String groupId, final String targetId, final RalranoCallBack<Void> callback) {
        // The invitation is sent from a new thread, and the response reaches callback via the
        // executor.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = inviteUserToChatGroup(groupId, targetId);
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

    /////////////////////////////////Chat Messaging

    /**
     * sends chat message to user
     *
     * @param targetId target user id
     * @param message  sending message stringify
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> sendChatToUser(final String targetId, final String message) {
        // message is passed as a string as is; any structure must already be encoded by the
        // caller.
        return ralranoConnectivityApi.sendChatToUser(targetId, message);
    }

    /**
     * sends chat message to user asynchronously
     *
     * @param targetId target user id
     * @param message  sending message stringify
     * @param callback the response with no data and any error code to notify success is invoked on this callback
     */
    public void sendChatToUserAsync(final String targetId, final String message, final RalranoCallBack<Void> callback) {
        // A new thread per message runs the send, so the order of concurrent sends is not fixed by
        // this wrapper.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = sendChatToUser(targetId, message);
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
     * sends chat message to group
     *
     * @param groupId  group's id
     * @param message  sending message stringify
     * @return the response with no data and any error code to notify success
     */
    public RalranoResponse<Void> sendChatToGroup(final String groupId, final String message) {
        return ralranoConnectivityApi.sendChatToGroup(groupId, message);
    }

    /**
     * sends chat message to group asynchronously
     *
     * @param groupId  group's id
     * @param message  sending message stringify
     * @param callback the response with no data and any error code to notify success is invoked on this callback
     */
    public void sendChatToGroupAsync(final String groupId, final String message, final RalranoCallBack<Void> callback) {
        // Same as sendChatToUserAsync: one thread per call, so concurrent group sends have no
        // ordering here.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = sendChatToGroup(groupId, message);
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
