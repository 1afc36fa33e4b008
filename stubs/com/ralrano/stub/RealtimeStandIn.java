/*
 * A plain stand-in for the Ralrano realtime servers, for runs and tests here. It is not the real
 * service: it keeps matchmaking, challenges, chat groups and messages and the matches in memory,
 * serves the connectivity socket (plain ws) and the match socket (wss, with a self-signed key that
 * keytool makes) on 127.0.0.1, takes each user from the REST stand-in's access tokens, and answers
 * from what it was sent.
 */
package com.ralrano.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RealtimeStandIn {
    /** The key store's password (keytool wants one); a trust store needs none. */
    public static final String KEY_PASSWORD = "standin";

    private final Function<String, String[]> users;
    private final int matchSize;
    private final long matchWaitMillis;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "realtime-timer");
        t.setDaemon(true);
        return t;
    });
    private StompSocketServer connectivity;
    private StompSocketServer matchSocket;

    private final Map<String, StompSocketServer.Session> online = new HashMap<>();
    private final List<Waiting> waiting = new ArrayList<>();
    private final Map<String, Match> matches = new HashMap<>();
    private final Map<String, Challenge> challenges = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<JsonObject> userChats = new ArrayList<>();
    private final Map<String, Map<String, JsonObject>> undelivered = new HashMap<>();

    private static class Waiting {
        String requestId, userId, username, name, metaData;
        ScheduledFuture<?> timeout;
    }

    private static class Match {
        final List<String[]> players = new ArrayList<>();
        final Map<String, StompSocketServer.Session> sessions = new HashMap<>();
    }

    private static class Challenge {
        String id, challengerId;
        Integer minPlayer;
        long creationDate, waitTime;
        final Map<String, String> status = new LinkedHashMap<>();
        final Map<String, String> names = new HashMap<>();
        ScheduledFuture<?> expiry;
    }

    private static class Group {
        String id, name, type;
        final Set<String> members = new LinkedHashSet<>(), owners = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
        final List<JsonObject> history = new ArrayList<>();
    }

    /** A request refused with an exception's code and message. */
    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * @param users           {userId, username} of an access token, null for an unknown one
     * @param matchSize       how many requests of one package and metaData make a match
     * @param matchWaitMillis how long a matchmaking request waits before MatchNotFound
     */
    public RealtimeStandIn(Function<String, String[]> users, int matchSize, long matchWaitMillis) {
        this.users = users;
        this.matchSize = matchSize;
        this.matchWaitMillis = matchWaitMillis;
    }

    /**
     * Starts both sockets on loopback, the connectivity socket at port and the match socket at the
     * next one (both free ones for 0), the match socket with the key in keyStore, which keytool
     * makes first when the file is missing. Gives the connectivity socket's URL.
     */
    public String start(String keyStore, int port) throws IOException {
        File file = new File(keyStore).getAbsoluteFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "JKS",
                    "-keystore", file.getPath(), "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try {
                if (keytool.waitFor() != 0)
                    throw new IOException("keytool failed for " + keyStore);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        SSLContext tls;
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, KEY_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        connectivity = new StompSocketServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), users) {
            @Override
            protected String onOpen(Session session) {
                synchronized (RealtimeStandIn.this) {
                    // One connection per user: a newer one replaces it.
                    StompSocketServer.Session old = online.put(session.userId, session);
                    if (old != null)
                        old.close();
                }
                return null;
            }

            @Override
            protected void onSend(Session session, String destination, JsonObject body) {
                dispatch(session, body, () -> connectivity(session, destination, body));
            }

            @Override
            protected void onClose(Session session) {
                synchronized (RealtimeStandIn.this) {
                    // The requests of a user who left can no longer be answered.
                    if (online.remove(session.userId, session))
                        for (Waiting w : new ArrayList<>(waiting))
                            if (w.userId.equals(session.userId)) {
                                w.timeout.cancel(false);
                                waiting.remove(w);
                            }
                }
            }
        };
        matchSocket = new StompSocketServer(tls.getServerSocketFactory().createServerSocket(port == 0 ? 0 : port + 1, 50,
                InetAddress.getByName("127.0.0.1")), users) {
            @Override
            protected String onOpen(Session session) {
                synchronized (RealtimeStandIn.this) {
                    Match match = matches.get(session.upgradeHeaders.get("x-ralrano-realtime-challenge-id"));
                    if (match == null || match.players.stream().noneMatch(p -> p[0].equals(session.userId)))
                        return "403 Forbidden";
                    match.sessions.put(session.userId, session);
                    return null;
                }
            }

            @Override
            protected void onSend(Session session, String destination, JsonObject body) {
                dispatch(session, body, () -> match(session, destination, body));
            }

            @Override
            protected void onClose(Session session) {
                synchronized (RealtimeStandIn.this) {
                    Match match = matches.get(session.upgradeHeaders.get("x-ralrano-realtime-challenge-id"));
                    if (match != null)
                        match.sessions.remove(session.userId, session);
                }
            }
        };
        return "ws://127.0.0.1:" + connectivity.getPort() + "/connectivity/ws";
    }

    /** The address MatchFound and ChallengeReady give, from which the SDK builds "wss://" + address + "ws". */
    public String matchAddress() {
        return "127.0.0.1:" + matchSocket.getPort() + "/";
    }

    /**
     * Runs a request; its failure goes back as an ".ExceptionResponse" to a request that waits
     * (one with a clientRequestId), else as a pushed ".ExceptionMessage".
     */
    private synchronized void dispatch(StompSocketServer.Session session, JsonObject body, Runnable request) {
        try {
            request.run();
        } catch (RuntimeException e) {
            JsonObject exception = new JsonObject();
            exception.addProperty("code", e instanceof Failure ? ((Failure) e).code : 400);
            exception.addProperty("message", e instanceof Failure ? e.getMessage() : "Bad request: " + e);
            if (body.has("clientRequestId"))
                answer(session, body, ".ExceptionResponse", object("exception", exception));
            else
                session.send(object("_type", ".ExceptionMessage", "exception", exception));
        }
    }

    /** Sends the reply to a request, repeating its clientRequestId; what is sent without one gets none. */
    private static void answer(StompSocketServer.Session session, JsonObject request, String type, JsonObject reply) {
        if (!request.has("clientRequestId"))
            return;
        reply.addProperty("_type", type);
        reply.add("clientRequestId", request.get("clientRequestId"));
        session.send(reply);
    }

    private static void answer(StompSocketServer.Session session, JsonObject request) {
        answer(session, request, ".SuccessResponse", new JsonObject());
    }

    private void push(String userId, String type, JsonObject message) {
        StompSocketServer.Session session = online.get(userId);
        if (session != null)
            session.send(message(type, message));
    }

    private static JsonObject message(String type, JsonObject message) {
        JsonObject copy = message.deepCopy();
        copy.addProperty("_type", type);
        return copy;
    }

    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            object.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        return object;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull())
            throw new Failure(400, name + " is missing");
        return value.getAsString();
    }

    private void connectivity(StompSocketServer.Session session, String destination, JsonObject body) {
        String user = session.userId;
        switch (destination) {
            case "/app/MatchmakingRequest":
                matchmaking(session, body);
                break;
            case "/app/MatchmakingCancellation": {
                String requestId = text(body, "requestId");
                Waiting request = waiting.stream().filter(w -> w.requestId.equals(requestId) && w.userId.equals(user)
                        && w.name.equals(text(body, "matchmakingName"))).findFirst()
                        .orElseThrow(() -> new Failure(404, "No waiting matchmaking request " + requestId));
                request.timeout.cancel(false);
                waiting.remove(request);
                answer(session, body);
                break;
            }
            case "/app/ChallengeRequest":
                challenge(session, body);
                break;
            case "/app/AcceptChallenge":
            case "/app/DeclineChallenge":
            case "/app/ChallengeCancellation":
                answerChallenge(session, destination, body);
                break;
            case "/app/ActiveChallengesListRequest": {
                JsonArray list = new JsonArray();
                for (Challenge c : challenges.values())
                    if (c.challengerId.equals(user) || c.status.containsKey(user) && !c.status.get(user).equals("DECLINED"))
                        list.add(info(c));
                answer(session, body, ".ActiveChallengesListResponse", object("challenges", list));
                break;
            }
            case "/app/chat/send": {
                JsonObject chat = object("senderId", user, "receiverId", text(body, "userId"),
                        "message", text(body, "message"), "date", System.currentTimeMillis());
                userChats.add(message(".SimpleChatMessage", chat));
                answer(session, body);
                deliver(text(body, "userId"), ".SimpleChatMessage", chat);
                break;
            }
            case "/app/chat/history": {
                JsonArray list = new JsonArray();
                for (JsonObject chat : userChats)
                    if ((chat.get("senderId").getAsString().equals(user) || chat.get("receiverId").getAsString().equals(user))
                            && chat.get("date").getAsLong() >= body.get("lastDate").getAsLong())
                        list.add(chat);
                answer(session, body, ".UserChatHistoryResponse", object("messageList", list));
                break;
            }
            case "/app/chat/offline": {
                JsonArray list = new JsonArray();
                undelivered.getOrDefault(user, new HashMap<>()).values().forEach(list::add);
                answer(session, body, ".OfflineChatMessageListResponse", object("messageList", list));
                break;
            }
            case "/app/chat/delivery":
                undelivered.getOrDefault(user, new HashMap<>()).remove(text(body, "deliveryId"));
                answer(session, body);
                break;
            case "/app/chat/deliveryList":
                for (JsonElement id : body.getAsJsonArray("deliveryIdList"))
                    undelivered.getOrDefault(user, new HashMap<>()).remove(id.getAsString());
                answer(session, body);
                break;
            default:
                if (!destination.startsWith("/app/chat/group/"))
                    throw new Failure(404, "Unknown destination " + destination);
                group(session, destination.substring("/app/chat/group/".length()), body);
        }
    }

    private void matchmaking(StompSocketServer.Session session, JsonObject body) {
        Waiting request = new Waiting();
        request.requestId = UUID.randomUUID().toString();
        request.userId = session.userId;
        request.username = session.username;
        request.name = text(body, "matchmakingName");
        request.metaData = body.has("metaData") ? body.get("metaData").getAsString() : null;
        request.timeout = timer.schedule(() -> {
            synchronized (this) {
                if (waiting.remove(request))
                    push(request.userId, ".MatchNotFoundMessage", object("requestId", request.requestId));
            }
        }, matchWaitMillis, TimeUnit.MILLISECONDS);
        waiting.add(request);
        answer(session, body, ".MatchmakingResponse", object("requestId", request.requestId));
        List<Waiting> same = new ArrayList<>();
        for (Waiting w : waiting)
            if (w.name.equals(request.name) && Objects.equals(w.metaData, request.metaData))
                same.add(w);
        if (same.size() < matchSize) {
            JsonArray participants = new JsonArray();
            same.forEach(w -> participants.add(object("userId", w.userId, "username", w.username)));
            for (Waiting w : same)
                push(w.userId, ".MatchUpdateMessage", object("requestId", w.requestId, "participants", participants));
            return;
        }
        Match match = new Match();
        String matchId = UUID.randomUUID().toString();
        for (Waiting w : same.subList(0, matchSize)) {
            w.timeout.cancel(false);
            waiting.remove(w);
            match.players.add(new String[]{w.userId, w.username});
        }
        matches.put(matchId, match);
        JsonObject found = object("matchId", matchId, "address", matchAddress(), "participants", participants(match));
        for (Waiting w : same.subList(0, matchSize)) {
            found.addProperty("requestId", w.requestId);
            push(w.userId, ".MatchFoundMessage", found);
        }
    }

    private static JsonArray participants(Match match) {
        JsonArray participants = new JsonArray();
        for (String[] player : match.players)
            participants.add(object("userId", player[0], "username", player[1]));
        return participants;
    }

    private static JsonObject info(Challenge c) {
        JsonArray users = new JsonArray();
        c.status.forEach((id, status) -> users.add(object("userId", id, "status", status)));
        JsonObject info = object("challengeId", c.id, "challengerId", c.challengerId, "challengedUsers", users,
                "creationDate", c.creationDate, "waitTime", c.waitTime);
        if (c.minPlayer != null)
            info.addProperty("minPlayer", c.minPlayer);
        return info;
    }

    private void challenge(StompSocketServer.Session session, JsonObject body) {
        Challenge c = new Challenge();
        c.id = UUID.randomUUID().toString();
        c.challengerId = session.userId;
        c.names.put(session.userId, session.username);
        for (JsonElement id : body.getAsJsonArray("challengedUsers"))
            c.status.put(id.getAsString(), "WAITING");
        if (c.status.isEmpty())
            throw new Failure(400, "challengedUsers is empty");
        c.minPlayer = body.has("minPlayer") ? body.get("minPlayer").getAsInt() : null;
        c.waitTime = body.get("waitTime").getAsLong();
        c.creationDate = System.currentTimeMillis();
        c.expiry = timer.schedule(() -> {
            synchronized (this) {
                if (challenges.remove(c.id) != null)
                    notify(c, null, ".ChallengeExpiredMessage", object("challengeId", c.id));
            }
        }, c.waitTime, TimeUnit.SECONDS);
        challenges.put(c.id, c);
        answer(session, body, ".ChallengeResponse", info(c));
        for (String id : c.status.keySet())
            push(id, ".ChallengeInvitationMessage", info(c));
    }

    /** Pushes to the challenger and every challenged user but one who declined and the one left out. */
    private void notify(Challenge c, String except, String type, JsonObject message) {
        if (!c.challengerId.equals(except))
            push(c.challengerId, type, message);
        c.status.forEach((id, status) -> {
            if (!id.equals(except) && !status.equals("DECLINED"))
                push(id, type, message);
        });
    }

    private void answerChallenge(StompSocketServer.Session session, String destination, JsonObject body) {
        String user = session.userId;
        Challenge c = challenges.get(text(body, "challengeId"));
        if (c == null)
            throw new Failure(404, "No active challenge " + text(body, "challengeId"));
        if (destination.equals("/app/ChallengeCancellation")) {
            if (!c.challengerId.equals(user))
                throw new Failure(403, "Only the challenger cancels a challenge");
            end(c);
            answer(session, body);
            notify(c, user, ".ChallengeCanceledMessage", object("challengeId", c.id));
            return;
        }
        if (!"WAITING".equals(c.status.get(user)))
            throw new Failure(409, "You have no answer to give to challenge " + c.id);
        boolean accept = destination.equals("/app/AcceptChallenge");
        c.status.put(user, accept ? "ACCEPTED" : "DECLINED");
        c.names.put(user, session.username);
        answer(session, body);
        JsonObject news = info(c);
        news.addProperty(accept ? "acceptedId" : "declinedId", user);
        notify(c, user, accept ? ".ChallengeAcceptedMessage" : ".ChallengeDeclinedMessage", news);
        int needed = c.minPlayer != null ? c.minPlayer : c.status.size();
        long accepted = c.status.values().stream().filter("ACCEPTED"::equals).count();
        long open = c.status.values().stream().filter("WAITING"::equals).count();
        if (accepted >= needed) {
            end(c);
            Match match = new Match();
            String matchId = UUID.randomUUID().toString();
            match.players.add(new String[]{c.challengerId, c.names.get(c.challengerId)});
            c.status.forEach((id, status) -> {
                if (status.equals("ACCEPTED"))
                    match.players.add(new String[]{id, c.names.get(id)});
            });
            matches.put(matchId, match);
            JsonObject ready = object("challengeId", c.id, "participants", participants(match), "address", matchAddress(),
                    "matchId", matchId);
            for (String[] player : match.players)
                push(player[0], ".ChallengeReadyMessage", ready);
            c.status.forEach((id, status) -> {
                if (status.equals("WAITING"))
                    push(id, ".ChallengeReadyWithoutYou", object("challengeId", c.id));
            });
        } else if (accepted + open < needed) {
            end(c);
            notify(c, null, ".ChallengeImpossibleMessage", object("challengeId", c.id));
        }
    }

    private void end(Challenge c) {
        c.expiry.cancel(false);
        challenges.remove(c.id);
    }

    private void group(StompSocketServer.Session session, String action, JsonObject body) {
        String user = session.userId;
        if (action.equals("create")) {
            Group g = new Group();
            g.id = UUID.randomUUID().toString();
            g.name = text(body, "name");
            g.type = text(body, "type");
            if (!g.type.equals("Public") && !g.type.equals("Private"))
                throw new Failure(400, "Unknown group type " + g.type);
            g.members.add(user);
            g.owners.add(user);
            groups.put(g.id, g);
            answer(session, body, ".ChatGroupCreationResponse", object("groupId", g.id));
            return;
        }
        if (action.equals("list")) {
            JsonArray list = new JsonArray();
            for (Group g : groups.values())
                if (g.members.contains(user))
                    list.add(object("groupId", g.id, "name", g.name, "type", g.type));
            answer(session, body, ".ChatGroupsListResponse", object("groups", list));
            return;
        }
        Group g = groups.get(text(body, "groupId"));
        if (g == null)
            throw new Failure(404, "No chat group " + text(body, "groupId"));
        if (action.equals("join")) {
            if (g.type.equals("Private") && !g.invited.contains(user))
                throw new Failure(403, "A private group is joined by invitation only");
            if (!g.members.add(user))
                throw new Failure(409, "Already a member");
            answer(session, body);
            deliverToGroup(g, null, ".ChatGroupUserJoinedMessage", object("groupId", g.id, "userId", user));
            return;
        }
        if (!g.members.contains(user))
            throw new Failure(403, "Not a member of the group");
        String target = body.has("userId") ? text(body, "userId") : null;
        switch (action) {
            case "listMembers":
                answer(session, body, ".ChatGroupMembersListResponse", object("members", g.members, "owners", g.owners));
                return;
            case "leave":
                g.members.remove(user);
                g.owners.remove(user);
                answer(session, body);
                deliverToGroup(g, null, ".ChatGroupUserLeftMessage", object("groupId", g.id, "userId", user));
                return;
            case "history": {
                JsonArray list = new JsonArray();
                for (JsonObject chat : g.history)
                    if (chat.get("date").getAsLong() >= body.get("lastDate").getAsLong())
                        list.add(chat);
                answer(session, body, ".GroupChatHistoryResponse", object("messageList", list));
                return;
            }
            case "send": {
                JsonObject chat = object("senderId", user, "groupId", g.id, "message", text(body, "message"),
                        "date", System.currentTimeMillis());
                g.history.add(message(".SimpleChatMessage", chat));
                answer(session, body);
                deliverToGroup(g, user, ".SimpleChatMessage", chat);
                return;
            }
            case "inviteUser":
                if (g.type.equals("Private") && !g.owners.contains(user))
                    throw new Failure(403, "Only an owner invites to a private group");
                g.invited.add(text(body, "userId"));
                answer(session, body);
                deliver(target, ".ChatGroupInvitationMessage", object("groupId", g.id, "groupName", g.name, "callerId", user));
                return;
        }
        if (!g.owners.contains(user))
            throw new Failure(403, "Only an owner may " + action);
        switch (action) {
            case "addMember":
                if (!g.members.add(text(body, "userId")))
                    throw new Failure(409, "Already a member");
                answer(session, body);
                deliverToGroup(g, null, ".ChatGroupUserAddedMessage", object("groupId", g.id, "userId", target, "callerId", user));
                return;
            case "removeMember":
                if (!g.members.remove(text(body, "userId")))
                    throw new Failure(404, "Not a member");
                g.owners.remove(target);
                answer(session, body);
                JsonObject removed = object("groupId", g.id, "userId", target, "callerId", user);
                deliver(target, ".ChatGroupUserRemovedMessage", removed);
                deliverToGroup(g, null, ".ChatGroupUserRemovedMessage", removed);
                return;
            case "addOwner":
                if (!g.members.contains(text(body, "userId")))
                    throw new Failure(404, "Not a member");
                g.owners.add(target);
                answer(session, body);
                return;
            default:
                throw new Failure(404, "Unknown destination /app/chat/group/" + action);
        }
    }

    private void deliverToGroup(Group g, String except, String type, JsonObject message) {
        for (String member : g.members)
            if (!member.equals(except))
                deliver(member, type, message);
    }

    /** A chat push: kept, with its own deliveryId, until the user acknowledges it. */
    private void deliver(String userId, String type, JsonObject message) {
        JsonObject delivery = message(type, message);
        String deliveryId = UUID.randomUUID().toString();
        delivery.addProperty("deliveryId", deliveryId);
        undelivered.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(deliveryId, delivery);
        StompSocketServer.Session session = online.get(userId);
        if (session != null)
            session.send(delivery);
    }

    private void match(StompSocketServer.Session session, String destination, JsonObject body) {
        String matchId = session.upgradeHeaders.get("x-ralrano-realtime-challenge-id");
        Match match = matches.get(matchId);
        JsonObject message = object("senderId", session.userId);
        if (destination.startsWith("/app/direct.")) {
            String target = destination.substring("/app/direct.".length());
            String[] receiver = match.players.stream().filter(p -> p[0].equals(target) || target.equals(p[1]))
                    .findFirst().orElseThrow(() -> new Failure(404, "No player " + target + " in the match"));
            message.add("message", body.get("message"));
            answer(session, body);
            if (match.sessions.containsKey(receiver[0]))
                match.sessions.get(receiver[0]).send(message(".DirectMessage", message));
        } else if (destination.equals("/app/challenge.result." + matchId) || destination.equals("/app/chat." + matchId)) {
            boolean result = destination.startsWith("/app/challenge.result.");
            message.add(result ? "winners" : "message", body.get(result ? "winners" : "message"));
            answer(session, body);
            for (StompSocketServer.Session player : match.sessions.values())
                player.send(message(result ? ".MatchResultMessage" : ".MatchChatMessage", message));
        } else if (destination.equals("/app/challenge." + matchId)) {
            message.add("message", body.get("message"));
            message.add("data", body.get("data"));
            for (Map.Entry<String, StompSocketServer.Session> player : match.sessions.entrySet())
                if (!player.getKey().equals(session.userId))
                    player.getValue().send(message(".MatchEventMessage", message));
            answer(session, body);
        } else {
            throw new Failure(404, "Not a destination of match " + matchId + ": " + destination);
        }
    }
}
