/*
 * A plain stand-in for the Ralrano backend's REST services, for runs and tests here. It is not
 * the real backend: it keeps accounts, tokens, objects, game events and files in memory and
 * serves the calls the SDK makes over plain HTTP on 127.0.0.1, answering from what it was sent.
 */
package com.ralrano.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestStandIn {
    /**
     * How long a new access token lives, in milliseconds; read each time a token is given out.
     */
    public volatile long tokenLifetimeMillis;
    private String baseUrl;
    private int userCount;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Object[]> accessTokens = new HashMap<>(); // token -> {user, expiry}
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> objects = new HashMap<>();
    private final Map<String, Board> boards = new HashMap<>();
    private final TreeMap<String, byte[]> files = new TreeMap<>();

    private static class User {
        String authId;
        String password;
        JsonObject profile;
    }

    /**
     * A leaderboard: the fields of its event in the order they first came, and each sender's sums.
     */
    private static class Board {
        final List<String> fields = new ArrayList<>();
        final Map<User, Map<String, Integer>> sums = new LinkedHashMap<>();
    }

    private static class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    public RestStandIn(long tokenLifetimeMillis) {
        this.tokenLifetimeMillis = tokenLifetimeMillis;
    }

    /**
     * Starts serving on 127.0.0.1 at the given port (0 for a free one) and gives the base URL.
     */
    public String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    /**
     * The {userId, username} of an access token's user, or null for an unknown or expired token.
     */
    public synchronized String[] userForToken(String accessToken) {
        User user = userOf(accessToken);
        return user == null ? null : new String[]{str(user.profile, "userId"), str(user.profile, "username")};
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            reply = handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                    exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes());
        } catch (RuntimeException e) {
            reply = status(400);
        }
        if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body == null ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply.body != null) out.write(reply.body);
        }
    }

    private synchronized Reply handle(String method, String path, Map<String, String> query, Headers headers, byte[] body) {
        String[] parts = path.substring(1).split("/", 2);
        String route = method + " " + (parts.length > 1 ? parts[1] : "");
        if (parts[0].equals("files") && method.equals("GET")) {
            byte[] data = files.get(parts.length > 1 ? parts[1] : "");
            return data == null ? status(404) : new Reply(200, data, "application/octet-stream");
        }
        String idHeader = Map.of("auth", "X-Ralrano-Authentication-Id", "game", "X-Ralrano-Game-Id",
                "cloud-code", "X-Ralrano-CloudCode-Id", "object-storage", "X-Ralrano-Object-Storage-Id",
                "file-storage", "X-Ralrano-File-Storage-Id").get(parts[0]);
        if (idHeader == null) return status(404);
        String id = headers.getFirst(idHeader);
        if (id == null || id.isEmpty()) return status(400);
        if (parts[0].equals("auth")) {
            Reply reply = authWithoutToken(id, route, headers, body);
            if (reply != null) return reply;
        }
        String authorization = headers.getFirst("Authorization");
        User caller = authorization == null || !authorization.startsWith("Bearer ") ? null : userOf(authorization.substring(7));
        if (caller == null) return status(401);
        switch (parts[0]) {
            case "auth":
                return auth(caller, route, body);
            case "game":
                return game(id, caller, route, query, body);
            case "cloud-code":
                return route.equals("POST function/echo") ? new Reply(200, body, "text/plain; charset=utf-8") : status(404);
            case "object-storage":
                return object(id, method, parts.length > 1 ? parts[1] : "", body);
            default:
                return file(id, route, headers, body);
        }
    }

    //region accounts
    private Reply authWithoutToken(String authId, String route, Headers headers, byte[] body) {
        switch (route) {
            case "POST register": {
                JsonObject params = json(body).getAsJsonObject();
                String username = str(params, "username"), password = str(params, "password");
                if (username == null || password == null) return status(400);
                if (userNamed(authId, username) != null) return status(409);
                params.remove("password");
                return json(newUser(authId, params, password, false).profile);
            }
            case "POST login": {
                Map<String, String> fields = textParts(headers, body);
                User user = userNamed(authId, fields.get("username"));
                if (headers.getFirst("X-Ralrano-Client-Key") == null) return status(400);
                if (user == null || !user.password.equals(fields.get("password"))) return status(401);
                String refreshToken = UUID.randomUUID().toString();
                refreshTokens.put(refreshToken, user);
                return tokens(user, refreshToken);
            }
            case "POST token": {
                String refreshToken = textParts(headers, body).get("refreshToken");
                User user = refreshToken == null ? null : refreshTokens.get(refreshToken);
                return user == null ? status(401) : tokens(user, refreshToken);
            }
            case "POST guest": {
                JsonObject profile = new JsonObject();
                profile.addProperty("username", "guest" + (userCount + 1));
                String password = UUID.randomUUID().toString();
                JsonObject answer = newUser(authId, profile, password, true).profile.deepCopy();
                answer.addProperty("guestPassword", password);
                return json(answer);
            }
            case "POST password/forgot": {
                String email = form(new String(body, StandardCharsets.UTF_8)).get("email");
                for (User user : users.values()) {
                    if (user.authId.equals(authId) && email != null && email.equals(str(user.profile, "email"))) return status(200);
                }
                return status(404);
            }
            case "POST logout":
                refreshTokens.remove(form(new String(body, StandardCharsets.UTF_8)).get("refreshToken"));
                return status(200);
            default:
                return null;
        }
    }

    private Reply auth(User caller, String route, byte[] body) {
        if (route.startsWith("GET user/id/")) {
            User user = users.get(route.substring(12));
            return user == null || !user.authId.equals(caller.authId) ? status(404) : json(user.profile);
        }
        if (route.startsWith("GET user/username/")) {
            User user = userNamed(caller.authId, route.substring(18));
            return user == null ? status(404) : json(user.profile);
        }
        JsonObject params = json(body).getAsJsonObject();
        switch (route) {
            case "POST guest/complete": {
                String username = str(params, "username"), password = str(params, "password");
                if (!caller.profile.get("guest").getAsBoolean() || username == null || password == null) return status(400);
                if (userNamed(caller.authId, username) != null) return status(409);
                caller.profile.addProperty("username", username);
                if (params.has("email")) caller.profile.add("email", params.get("email"));
                caller.profile.addProperty("guest", false);
                caller.password = password;
                return json(caller.profile);
            }
            case "POST password": {
                if (!caller.password.equals(str(params, "lastPassword")) || str(params, "newPassword") == null) return status(403);
                caller.password = str(params, "newPassword");
                return status(200);
            }
            case "PUT user": {
                String username = str(params, "username");
                if (username != null && !username.equals(str(caller.profile, "username"))
                        && userNamed(caller.authId, username) != null) return status(409);
                for (String key : List.of("userId", "password", "guest", "guestPassword")) params.remove(key);
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) caller.profile.add(entry.getKey(), entry.getValue());
                return json(caller.profile);
            }
            default:
                return status(404);
        }
    }

    private User newUser(String authId, JsonObject profile, String password, boolean guest) {
        User user = new User();
        user.authId = authId;
        user.password = password;
        user.profile = profile;
        profile.addProperty("userId", "user" + (++userCount));
        profile.addProperty("guest", guest);
        users.put(str(profile, "userId"), user);
        return user;
    }

    private User userNamed(String authId, String username) {
        for (User user : users.values()) {
            if (user.authId.equals(authId) && str(user.profile, "username").equals(username)) return user;
        }
        return null;
    }

    private User userOf(String accessToken) {
        Object[] token = accessTokens.get(accessToken);
        return token == null || (Long) token[1] < System.currentTimeMillis() ? null : (User) token[0];
    }

    private Reply tokens(User user, String refreshToken) {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Object[]{user, System.currentTimeMillis() + tokenLifetimeMillis});
        JsonObject answer = new JsonObject();
        answer.addProperty("accessToken", accessToken);
        answer.addProperty("refreshToken", refreshToken);
        return json(answer);
    }
    //endregion

    //region game
    private Reply game(String gameId, User caller, String route, Map<String, String> query, byte[] body) {
        if (route.equals("POST event")) {
            JsonObject event = json(body).getAsJsonObject();
            Board board = boards.computeIfAbsent(gameId + "/" + str(event, "eventName"), k -> new Board());
            Map<String, Integer> sums = board.sums.computeIfAbsent(caller, k -> new HashMap<>());
            if (event.has("fieldsAndValues")) {
                for (JsonElement element : event.getAsJsonArray("fieldsAndValues")) {
                    String field = str(element.getAsJsonObject(), "fieldName");
                    if (!board.fields.contains(field)) board.fields.add(field);
                    sums.merge(field, element.getAsJsonObject().get("value").getAsInt(), Integer::sum);
                }
            }
            return status(200);
        }
        Matcher matcher = Pattern.compile("GET leaderboard/(.+)/(rank|top|around-me)").matcher(route);
        Board board = matcher.matches() ? boards.get(gameId + "/" + matcher.group(1)) : null;
        if (board == null) return status(404);
        List<User> ranking = new ArrayList<>(board.sums.keySet());
        ranking.sort((a, b) -> {
            List<Integer> x = scores(board, a), y = scores(board, b);
            for (int i = 0; i < x.size(); i++) if (!x.get(i).equals(y.get(i))) return y.get(i) - x.get(i);
            return 0;
        });
        int me = ranking.indexOf(caller), from = 0, to;
        if (matcher.group(2).equals("top")) {
            to = Math.min(ranking.size(), Integer.parseInt(query.get("topK")));
        } else if (me < 0) {
            return status(404);
        } else if (matcher.group(2).equals("rank")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("rank", me + 1);
            answer.add("scores", new Gson().toJsonTree(scores(board, caller)));
            return json(answer);
        } else {
            int around = Integer.parseInt(query.get("aroundCount"));
            from = Math.max(0, me - around);
            to = Math.min(ranking.size(), me + around + 1);
        }
        JsonArray profiles = new JsonArray();
        for (User user : ranking.subList(from, Math.max(from, to))) {
            JsonObject brief = new JsonObject();
            brief.add("firstName", user.profile.get("firstName"));
            brief.add("userId", user.profile.get("userId"));
            brief.add("userName", user.profile.get("username"));
            JsonObject profile = new JsonObject();
            profile.add("userBriefProfile", brief);
            profile.add("scores", new Gson().toJsonTree(scores(board, user)));
            profiles.add(profile);
        }
        JsonObject answer = new JsonObject();
        answer.add("usersProfile", profiles);
        return json(answer);
    }

    private static List<Integer> scores(Board board, User user) {
        List<Integer> scores = new ArrayList<>();
        for (String field : board.fields) scores.add(board.sums.get(user).getOrDefault(field, 0));
        return scores;
    }
    //endregion

    //region objects
    private Reply object(String storageId, String method, String path, byte[] body) {
        String[] parts = path.split("/");
        String key = storageId + "/" + path;
        JsonObject object = objects.get(key);
        String now = Instant.now().toString();
        if (method.equals("POST") && parts.length == 1) {
            object = new JsonObject();
            object.addProperty("_id", UUID.randomUUID().toString());
            object.addProperty("createdAt", now);
            objects.put(key + "/" + str(object, "_id"), object);
        } else if (object == null || parts.length != 2) {
            return status(404);
        } else if (method.equals("DELETE")) {
            objects.remove(key);
            return status(200);
        } else if (method.equals("PUT")) {
            object.addProperty("updatedAt", now);
        } else {
            return status(404);
        }
        for (Map.Entry<String, JsonElement> entry : json(body).getAsJsonObject().entrySet()) {
            apply(object, entry.getKey(), entry.getValue());
        }
        return json(object);
    }

    /**
     * Applies one encoded field operation ({"__op": ...}) or plain value to the stored object.
     */
    private static void apply(JsonObject object, String key, JsonElement change) {
        JsonElement op = change.isJsonObject() ? change.getAsJsonObject().get("__op") : null;
        if (op == null) {
            object.add(key, change);
            return;
        }
        JsonArray values = change.getAsJsonObject().getAsJsonArray("objects");
        JsonArray array = object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
        switch (op.getAsString()) {
            case "Set":
                object.add(key, change.getAsJsonObject().get("value"));
                return;
            case "Delete":
                object.remove(key);
                return;
            case "Add":
                array.addAll(values);
                break;
            case "AddUnique":
                for (JsonElement value : values) if (!array.contains(value)) array.add(value);
                break;
            case "Remove":
                for (JsonElement value : values) while (array.remove(value)) ;
                break;
            default:
                throw new IllegalArgumentException(op.getAsString());
        }
        object.add(key, array);
    }
    //endregion

    //region files
    private Reply file(String storageId, String route, Headers headers, byte[] body) {
        JsonArray urls = new JsonArray();
        switch (route) {
            case "POST upload": {
                List<String[]> parts = multipart(headers, body);
                for (int i = 0; i + 2 < parts.size(); i += 3) {
                    String path = text(parts.get(i)[2]).replaceFirst("^/+", "");
                    String key = storageId + "/" + (path.isEmpty() || path.endsWith("/") ? path + parts.get(i + 2)[1] : path);
                    if (files.containsKey(key) && !Boolean.parseBoolean(text(parts.get(i + 1)[2]))) return status(409);
                    files.put(key, parts.get(i + 2)[2].getBytes(StandardCharsets.ISO_8859_1));
                    urls.add(baseUrl + "files/" + key);
                }
                return json(urls);
            }
            case "POST rename":
                for (JsonElement element : json(body).getAsJsonArray()) {
                    String key = keyOf(storageId, str(element.getAsJsonObject(), "url"));
                    if (key == null || !files.containsKey(key)) return status(404);
                    String newKey = key.substring(0, key.lastIndexOf('/') + 1) + str(element.getAsJsonObject(), "newName");
                    if (files.containsKey(newKey)) return status(409);
                    files.put(newKey, files.remove(key));
                    urls.add(baseUrl + "files/" + newKey);
                }
                return json(urls);
            case "POST delete":
                for (JsonElement element : json(body).getAsJsonArray()) {
                    String key = keyOf(storageId, str(element.getAsJsonObject(), "url"));
                    if (key != null && files.remove(key) != null) continue;
                    String folder = key == null ? null : key.endsWith("/") ? key : key + "/";
                    Map<String, byte[]> contents = folder == null ? Map.of() : files.subMap(folder, folder + Character.MAX_VALUE);
                    if (contents.isEmpty()) return status(404);
                    if (!element.getAsJsonObject().get("deleteFolderContents").getAsBoolean()) return status(409);
                    contents.clear();
                }
                return status(200);
            default:
                return status(404);
        }
    }

    private String keyOf(String storageId, String url) {
        String prefix = baseUrl + "files/" + storageId + "/";
        return url != null && url.startsWith(prefix) ? url.substring(prefix.length() - storageId.length() - 1) : null;
    }
    //endregion

    //region parsing and answers
    /**
     * The parts of a multipart body, each {name, filename, content as ISO-8859-1 text}.
     */
    private static List<String[]> multipart(Headers headers, byte[] body) {
        String type = headers.getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        List<String[]> parts = new ArrayList<>();
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0 || chunk.startsWith("--")) continue;
            String head = chunk.substring(0, split);
            parts.add(new String[]{attribute(head, "(?:^|[; ])name"), attribute(head, "filename"),
                    chunk.substring(split + 4, chunk.length() - 2)});
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Map<String, String> textParts(Headers headers, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        for (String[] part : multipart(headers, body)) fields.put(part[0], text(part[2]));
        return fields;
    }

    private static String text(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Reply json(JsonElement answer) {
        return new Reply(200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** An answer with no body; an error's carries a short JSON object naming its code, as a server's does. */
    private static Reply status(int code) {
        if (code >= 400) return new Reply(code, ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        return new Reply(code, null, null);
    }
    //endregion
}
