package com.ralrano.java;

import com.ralrano.java.internal.Config;
import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;
import com.ralrano.java.internal.Storage;
import com.ralrano.stub.RealtimeStandIn;
import com.ralrano.stub.RestStandIn;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Starts the stand-in backend once per JVM (class loader) on free loopback ports and points the
 * SDK at it. Call it before any SDK class loads: the SDK reads its base URL once.
 */
public final class TestBackend {
    private static RestStandIn rest;
    private static boolean initialized;

    /** Starts the stand-in and sets the SDK's settings, without initializing the SDK. */
    public static synchronized RestStandIn standIn() throws IOException {
        if (rest == null) {
            rest = new RestStandIn(60_000);
            System.setProperty("ralrano.base.url", rest.start(0));
            // Realtime sockets: matches of 2, a matchmaking request waits 2 s; the match socket's key is trusted.
            File keyStore = new File(java.nio.file.Files.createTempDirectory("ralrano").toFile(), "standin.jks");
            keyStore.getParentFile().deleteOnExit();
            keyStore.deleteOnExit();
            System.setProperty("ralrano.connectivity.url", new RealtimeStandIn(rest::userForToken, 2, 2000).start(keyStore.getPath(), 0));
            System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        }
        return rest;
    }

    /** Starts the stand-in and initializes the SDK on a file storage, once. */
    public static synchronized RestStandIn start() throws IOException {
        standIn();
        if (!initialized) {
            File storage = File.createTempFile("ralrano", ".storage");
            storage.deleteOnExit();
            RalranoClient.Default.init(config(), new Storage.FileStorage(storage.getPath()));
            initialized = true;
        }
        return rest;
    }

    public static Config config() {
        Config config = new Config();
        config.RALRANO_AUTH_ID = "auth-1";
        config.RALRANO_AUTH_CLIENT_KEY = "client-key";
        config.RALRANO_OBJECT_STORAGE_ID = "objects-1";
        config.RALRANO_GAME_ID = "game-1";
        config.RALRANO_CLOUDCODE_ID = "code-1";
        config.RALRANO_FILE_STORAGE_ID = "files-1";
        config.RALRANO_CONNECTIVITY_ID = "connectivity-1";
        return config;
    }

    /** Registers a user with a new name and password "pw" and logs it in; gives its name. */
    public static String loginNewUser(String prefix) {
        String username = prefix + System.nanoTime();
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", "pw");
        params.put("email", username + "@example.com");
        if (!RalranoUser.registerUser(params).isSuccessful() || !RalranoUser.loginUser(username, "pw").isSuccessful()) {
            throw new AssertionError("could not register and log in " + username);
        }
        return username;
    }

    /** Runs a background call and waits (at most 10 s) for the response its callback gets. */
    public static <T> RalranoResponse<T> await(Consumer<RalranoCallBack<T>> call) throws Exception {
        CompletableFuture<RalranoResponse<T>> response = new CompletableFuture<>();
        call.accept(response::complete);
        return response.get(10, TimeUnit.SECONDS);
    }
}
