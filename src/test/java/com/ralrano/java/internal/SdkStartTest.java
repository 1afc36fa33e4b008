/*
 * Starts the test backend and points user.home at a temporary directory only while the default
 * client initialises. It then logs in a new user, saves SDK data, and reads it back through a
 * fresh file storage under that temporary home, which then serves a user lookup.
 */
package com.ralrano.java.internal;

import static org.junit.Assert.assertEquals;

import com.ralrano.java.TestBackend;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class SdkStartTest {
    @Test
    public void defaultInitKeepsSavedDataInItsFileStorage() throws Exception {
        TestBackend.start();
        String home = System.getProperty("user.home");
        File newHome = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", newHome.getPath());
        try {
            RalranoClient.Default.init(TestBackend.config(), null);
        } finally {
            // The home is restored straight after init, so the asserts below only pass if the
            // storage path chosen during init stays in use afterwards.
            System.setProperty("user.home", home);
        }
        String name = TestBackend.loginNewUser("dora");
        RalranoClient.Default.saveSdkData();
        Storage restarted = new Storage.FileStorage(new File(newHome, ".Ralrano/0.5.3/ralrano.storage").getPath());
        assertEquals(name, restarted.get("username"));
        RalranoClient.setStorage(restarted);
        assertEquals(name, RalranoUser.getUserByUsername(name).body().getUsername());
    }
}
