/*
 * Exposes the connectivity server's matchmaking, challenge and chat operations as blocking calls.
 * Each method fills a fresh parameter map through setApiParamData, which drops null arguments. It
 * then passes the map, an endpoint path and the expected reply class to sendAndReceive, which
 * returns a success or error RalranoResponse. Calls with no reply body use Void.class, and the
 * history and offline replies go through the dedicated parsers in RalranoApi.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.internal.RalranoResponse;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RalranoConnectivityMethods extends RalranoConnectivityApi {

    /**
     * skill is a primitive, so it is always sent as a boxed Integer; matchmakingName and metaData
     * are left out of the payload when null.
     */
    public RalranoResponse<MatchmakingResponse> matchmakingRequest(
            String matchmakingName, int skill, String metaData) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("matchmakingName", matchmakingName, data);
        setApiParamData("skill", skill, data);
        setApiParamData("metaData", metaData, data);

        return sendAndReceive("/app/MatchmakingRequest",
                data, MatchmakingResponse.class);
    }

    /**
     * Sends the matchmaking name together with the requestId being cancelled; either is left out
     * if null.
     */
    public RalranoResponse<Void> matchmakingCancellationRequest(String matchmakingName, String requestId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("matchmakingName", matchmakingName, data);
        setApiParamData("requestId", requestId, data);

        return sendAndReceive("/app/MatchmakingCancellation",
                data, Void.class);
    }

    /**
     * challengedUsers is sent as the List itself. minPlayer is an Integer, so null leaves it out,
     * while waitTime is always sent. Example: minPlayer null with waitTime 30 yields a map holding
     * only challengedUsers and waitTime.
     */
    public RalranoResponse<ChallengeResponse> challengeRequest(
            List<String> challengedUsers, int waitTime, Integer minPlayer) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("challengedUsers", challengedUsers, data);
        setApiParamData("minPlayer", minPlayer, data);
        setApiParamData("waitTime", waitTime, data);

        return sendAndReceive("/app/ChallengeRequest", data, ChallengeResponse.class);
    }

    /**
     * acceptChallenge, cancelChallenge and declineChallenge share one shape, a challengeId field
     * and a Void reply, and differ only in endpoint path.
     */
    public RalranoResponse<Void> acceptChallenge(String challengeId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("challengeId", challengeId, data);

        return sendAndReceive("/app/AcceptChallenge", data, Void.class);
    }

    public RalranoResponse<Void> cancelChallenge(String challengeId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("challengeId", challengeId, data);

        return sendAndReceive("/app/ChallengeCancellation", data, Void.class);
    }

    public RalranoResponse<Void> declineChallenge(String challengeId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("challengeId", challengeId, data);

        return sendAndReceive("/app/DeclineChallenge", data, Void.class);
    }

    /**
     * Sends an empty parameter map, so the request is defined by its endpoint path alone.
     */
    public RalranoResponse<ActiveChallengesListResponse> activeChallengeListRequest() {
        Map<String, Object> data = new HashMap<>();

        return sendAndReceive("/app/ActiveChallengesListRequest",
                data, ActiveChallengesListResponse.class);
    }

    /**
     * type is an enum, so setApiParamData sends its toString form; for example, a constant named X
     * goes out as the string X.
     */
    public RalranoResponse<ChatGroupCreationResponse> createChatGroup(String name, ChatGroupType type) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("name", name, data);
        setApiParamData("type", type, data);

        return sendAndReceive("/app/chat/group/create", data, ChatGroupCreationResponse.class);
    }

    public RalranoResponse<ChatGroupsListResponse> chatGroupsListRequest() {
        Map<String, Object> data = new HashMap<>();

        return sendAndReceive("/app/chat/group/list",
                data, ChatGroupsListResponse.class);
    }

    public RalranoResponse<ChatGroupMembersListResponse> chatGroupMembersListRequest(String groupId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);

        return sendAndReceive("/app/chat/group/listMembers", data, ChatGroupMembersListResponse.class);
    }

    /**
     * lastDate is a primitive long, so it is always sent, as a boxed Long rather than a formatted
     * string; only Date values get the UTC conversion. The reply is parsed by
     * GroupChatHistoryResponse.get instead of Gson.
     */
    public RalranoResponse<GroupChatHistoryResponse> groupChatHistoryRequest(String groupId, long lastDate) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);
        setApiParamData("lastDate", lastDate, data);

        return sendAndReceive("/app/chat/group/history",
                data, GroupChatHistoryResponse.class);
    }

    /**
     * Same lastDate handling as groupChatHistoryRequest but without a group; the reply is parsed
     * by UserChatHistoryResponse.get.
     */
    public RalranoResponse<UserChatHistoryResponse> userChatHistoryRequest(long lastDate) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("lastDate", lastDate, data);

        return sendAndReceive("/app/chat/history",
                data, UserChatHistoryResponse.class);
    }

    /**
     * No parameters are sent, and the reply is parsed by OfflineMessageResponse.get rather than
     * Gson.
     */
    public RalranoResponse<OfflineMessageResponse> offlineMessagesRequest() {
        Map<String, Object> data = new HashMap<>();

        return sendAndReceive("/app/chat/offline",
                data, OfflineMessageResponse.class);
    }

    /**
     * addMemberToChatGroup, removeMemberFromChatGroup, addOwnerToChatGroup and
     * inviteUserToChatGroup all send groupId and userId and differ only in endpoint path; a null
     * userId is omitted, not sent as null.
     */
    public RalranoResponse<Void> addMemberToChatGroup(String groupId, String userId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);
        setApiParamData("userId", userId, data);

        return sendAndReceive("/app/chat/group/addMember", data, Void.class);
    }

    public RalranoResponse<Void> removeMemberFromChatGroup(String groupId, String userId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);
        setApiParamData("userId", userId, data);

        return sendAndReceive("/app/chat/group/removeMember", data, Void.class);
    }

    public RalranoResponse<Void> addOwnerToChatGroup(String groupId,String userId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);
        setApiParamData("userId", userId, data);

        return sendAndReceive("/app/chat/group/addOwner", data, Void.class);
    }

    /**
     * joinChatGroup and leaveChatGroup send only groupId, with no user id.
     */
    public RalranoResponse<Void> joinChatGroup(String groupId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);

        return sendAndReceive("/app/chat/group/join", data, Void.class);
    }

    public RalranoResponse<Void> leaveChatGroup(String groupId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);

        return sendAndReceive("/app/chat/group/leave", data, Void.class);
    }

    public RalranoResponse<Void> inviteUserToChatGroup(String groupId, String userId) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);
        setApiParamData("userId", userId, data);

        return sendAndReceive("/app/chat/group/inviteUser", data, Void.class);
    }

    /**
     * Success means the reply was not an ExceptionResponse. No reply surfaces as RequestTimeout,
     * and no live socket surfaces as WebSocketNotConnected.
     */
    public RalranoResponse<Void> sendChatToUser(String userId, String message) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("userId", userId, data);
        setApiParamData("message", message, data);

        return sendAndReceive("/app/chat/send", data, Void.class);
    }

    /**
     * Same as sendChatToUser, but addressed by groupId.
     */
    public RalranoResponse<Void> sendChatToGroup(String groupId, String message) {
        Map<String, Object> data = new HashMap<>();
        setApiParamData("groupId", groupId, data);
        setApiParamData("message", message, data);

        return sendAndReceive("/app/chat/group/send", data, Void.class);
    }
}
