/*
 * Runs the SDK end to end from the command line in a fixed order: configure and init the client,
 * log in (registering once if needed), then save an object, send an event, read the leaderboard,
 * run cloud code and upload a file, each printing its response code. It then opens the realtime
 * connection and requests matchmaking. The main thread blocks on Printer's latch while the SDK's
 * callback thread delivers the outcome. Printer is the one listener for realtime, matchmaking and
 * match callbacks, and its latch and found field are the only state the two threads share.
 */
package com.ralrano.example;

import com.ralrano.java.internal.Config;
import com.ralrano.java.internal.LoginResponse;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoCloudCode;
import com.ralrano.java.internal.RalranoEvent;
import com.ralrano.java.internal.RalranoFile;
import com.ralrano.java.internal.RalranoLeaderBoard;
import com.ralrano.java.internal.RalranoObject;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;
import com.ralrano.java.realtime.android.RalranoConnectivityAndroidApiWrapper;
import com.ralrano.java.realtime.android.RalranoMatchAndroidApiWrapper;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchNotFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchParticipant;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchUpdateMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchmakingResponse;
import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;
import com.ralrano.java.realtime.core.models.realtime.DirectMessage;
import com.ralrano.java.realtime.core.models.realtime.MatchChatMessage;
import com.ralrano.java.realtime.core.models.realtime.MatchEventMessage;
import com.ralrano.java.realtime.core.models.realtime.MatchResultMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of using the SDK: start it, log a user in (registering it the first time), save
 * an object, send an event, read its leaderboard, run a cloud-code function and upload a file;
 * then connect to the realtime service, ask for a match in a matchmaking package and print what
 * the listeners hear; a match found is joined and greeted. Two runs as two users meet in a match.
 * Arguments: username [password] [points] [package]. The backend is the one -Dralrano.base.url and
 * -Dralrano.connectivity.url point at.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Missing arguments fall back to defaults: running with just "alice" gives password
        // "secret" and points 10. A non-numeric third argument makes Integer.parseInt throw before
        // any SDK call is made.
        String username = args.length > 0 ? args[0] : "player";
        String password = args.length > 1 ? args[1] : "secret";
        int points = args.length > 2 ? Integer.parseInt(args[2]) : 10;

        // Every service id is set before init receives this config, since later calls go through
        // the client it configures.
        Config config = new Config();
        config.RALRANO_AUTH_ID = "example-auth";
        config.RALRANO_AUTH_CLIENT_KEY = "example-client-key";
        config.RALRANO_OBJECT_STORAGE_ID = "example-objects";
        config.RALRANO_GAME_ID = "example-game";
        config.RALRANO_CLOUDCODE_ID = "example-code";
        config.RALRANO_FILE_STORAGE_ID = "example-files";
        config.RALRANO_CONNECTIVITY_ID = "example-connectivity";
        RalranoClient.Default.init(config, null);

        RalranoResponse<LoginResponse> login = RalranoUser.loginUser(username, password);
        // On a failed login, registration is tried once and the login repeated. The register code
        // is only printed, so the next line reports whatever the second login returned.
        if (!login.isSuccessful()) {
            Map<String, Object> params = new HashMap<>();
            params.put("username", username);
            params.put("password", password);
            System.out.println("register: " + RalranoUser.registerUser(params).code());
            login = RalranoUser.loginUser(username, password);
        }
        System.out.println("login: " + login.code() + ", current user " + RalranoUser.getCurrentUser().getUsername());

        RalranoObject note = new RalranoObject("Note");
        note.put("text", "hello from " + username);
        // The future turns the background callback into a blocking wait. saveInBackground
        // completes it with the response, and get waits at most 10 seconds, throwing
        // TimeoutException after that. The id and creation time are read only after the wait, so
        // they show what the save left on note.
        CompletableFuture<RalranoResponse<Void>> saved = new CompletableFuture<>();
        note.saveInBackground(saved::complete);
        System.out.println("object saved: " + saved.get(10, TimeUnit.SECONDS).code()
                + ", id " + note.getObjectId() + ", created at " + note.getCreatedAt());

        // The event carries a single field, points under the name "points". Its event name "score"
        // is the same string used as the leaderboard id just below.
        RalranoEvent event = new RalranoEvent("score", Collections.singletonList(new RalranoEvent.FieldValue("points", points)));
        System.out.println("event sent: " + event.send().code());

        RalranoLeaderBoard board = new RalranoLeaderBoard("score");
        RalranoLeaderBoard.LeaderBoardRank rank = board.getPlayerRank().body();
        System.out.println("leaderboard: rank " + rank.getRank() + ", scores " + rank.getScores());
        // The leaderboard is asked for its top 3 players, sent as the topK query.
        for (RalranoLeaderBoard.UserProfile profile : board.getTopPlayers(3).body().getUsersProfile()) {
            System.out.println("  top: " + profile.getUserBriefProfile().getUserName() + " " + profile.getScores());
        }

        System.out.println("cloud code: " + RalranoCloudCode.run("echo", "hello " + username, String.class).body());

        // Each run writes "<username>.txt" into a fresh temp directory with content such as
        // "points: 10". It is uploaded under "examples/" with the replace flag set to true.
        File file = new File(Files.createTempDirectory("example").toFile(), username + ".txt");
        Files.write(file.toPath(), ("points: " + points).getBytes(StandardCharsets.UTF_8));
        System.out.println("file uploaded: " + new RalranoFile().beginUpload(file, "examples/", true).commit().body());

        // The fourth argument picks the matchmaking package, default "example-duel". Two runs can
        // only meet if they pass the same package.
        String matchmakingPackage = args.length > 3 ? args[3] : "example-duel";
        RalranoConnectivityAndroidApiWrapper realtime = new RalranoConnectivityAndroidApiWrapper();
        Printer printer = new Printer();
        // Listeners are attached before connect, so callbacks raised while connecting or
        // matchmaking already reach printer.
        realtime.setRealtimeSdkListener(printer);
        realtime.setMatchmakingListener(printer);
        System.out.println("realtime connect: " + realtime.connect().code());
        // points is passed as the second argument and the third is null. body() is read only when
        // the request succeeded; otherwise the message is printed.
        RalranoResponse<MatchmakingResponse> request = realtime.requestMatchmaking(matchmakingPackage, points, null);
        System.out.println("matchmaking in " + matchmakingPackage + ": " + request.code()
                + (request.isSuccessful() ? ", request " + request.body().getRequestId() : ", " + request.message()));
        // Waits for MatchFound or MatchNotFound; a match found is joined, greeted and left a few seconds later.
        printer.done.await(5, TimeUnit.MINUTES);
        // found is non-null only if onMatchFound ran. After MatchNotFound, or a five-minute wait
        // (await's false return is not checked), the code goes straight to disconnecting realtime.
        if (printer.found != null) {
            RalranoMatchAndroidApiWrapper match = new RalranoMatchAndroidApiWrapper();
            match.setMatchListener(printer);
            System.out.println("match connect: " + match.connect().code());
            // The pauses let match callbacks, including the other player's chat, be printed before
            // the chat is sent and before the match connection closes.
            Thread.sleep(2000);
            System.out.println("match chat sent: " + match.sendChatToMatch("hello from " + username).code());
            Thread.sleep(3000);
            match.disconnect();
        }
        realtime.disconnect();

        // This runs before System.exit because exit ends the JVM at once, and nothing after it
        // would run.
        RalranoClient.Default.saveSdkData();
        // The SDK's HTTP threads idle for a minute before they end; the example is done now.
        System.exit(0);
    }

    /** Prints what the realtime listeners hear. */
    static class Printer implements MatchmakingListener, MatchListener, RealtimeSdkListener {
        /**
         * A count of one means the first outcome, found or not found, releases main. Any later
         * countDown has no effect.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written before countDown, so main reads it only after await returns.
         */
        volatile MatchFoundMessage found;

        public void onMatchFound(MatchFoundMessage m) {
            StringBuilder players = new StringBuilder();
            // Each name gets a leading space, e.g. " alice bob", which follows "players" directly
            // in the printed line.
            for (MatchParticipant p : m.getParticipants()) players.append(' ').append(p.getUsername());
            System.out.println("heard MatchFound: match " + m.getMatchId() + " at " + m.getAddress() + ", players" + players);
            found = m;
            done.countDown();
        }

        public void onMatchNotFound(MatchNotFoundMessage m) {
            System.out.println("heard MatchNotFound for request " + m.getRequestId());
            done.countDown();
        }

        public void onMatchUpdate(MatchUpdateMessage m) {
            System.out.println("heard MatchUpdate: " + m.getParticipants().size() + " waiting");
        }

        public void onMatchEvent(MatchEventMessage m) {
            System.out.println("heard event " + m.getMessage() + " " + m.getData() + " from " + m.getSenderId());
        }

        public void onDirectMessage(DirectMessage m) {
            System.out.println("heard direct message " + m.getMessage() + " from " + m.getSenderId());
        }

        public void onMatchChat(MatchChatMessage m) {
            System.out.println("heard match chat \"" + m.getMessage() + "\" from " + m.getSenderId());
        }

        public void onMatchResult(MatchResultMessage m) {
            System.out.println("heard match result: winners " + m.getWinners());
        }

        public void onDisconnect() {
            System.out.println("heard disconnect");
        }

        public void onException(ExceptionMessage m) {
            System.out.println("heard exception " + m.getException().code() + " " + m.getException().message());
        }
    }
}
