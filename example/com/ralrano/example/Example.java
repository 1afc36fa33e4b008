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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of using the SDK: start it, log a user in (registering it the first time), save
 * an object, send an event, read its leaderboard, run a cloud-code function and upload a file.
 * Arguments: username [password] [points]. The backend is the one -Dralrano.base.url points at.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String username = args.length > 0 ? args[0] : "player";
        String password = args.length > 1 ? args[1] : "secret";
        int points = args.length > 2 ? Integer.parseInt(args[2]) : 10;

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
        CompletableFuture<RalranoResponse<Void>> saved = new CompletableFuture<>();
        note.saveInBackground(saved::complete);
        System.out.println("object saved: " + saved.get(10, TimeUnit.SECONDS).code()
                + ", id " + note.getObjectId() + ", created at " + note.getCreatedAt());

        RalranoEvent event = new RalranoEvent("score", Collections.singletonList(new RalranoEvent.FieldValue("points", points)));
        System.out.println("event sent: " + event.send().code());

        RalranoLeaderBoard board = new RalranoLeaderBoard("score");
        RalranoLeaderBoard.LeaderBoardRank rank = board.getPlayerRank().body();
        System.out.println("leaderboard: rank " + rank.getRank() + ", scores " + rank.getScores());
        for (RalranoLeaderBoard.UserProfile profile : board.getTopPlayers(3).body().getUsersProfile()) {
            System.out.println("  top: " + profile.getUserBriefProfile().getUserName() + " " + profile.getScores());
        }

        System.out.println("cloud code: " + RalranoCloudCode.run("echo", "hello " + username, String.class).body());

        File file = new File(Files.createTempDirectory("example").toFile(), username + ".txt");
        Files.write(file.toPath(), ("points: " + points).getBytes(StandardCharsets.UTF_8));
        System.out.println("file uploaded: " + new RalranoFile().beginUpload(file, "examples/", true).commit().body());

        RalranoClient.Default.saveSdkData();
        // The SDK's HTTP threads idle for a minute before they end; the example is done now.
        System.exit(0);
    }
}
