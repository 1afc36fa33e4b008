/*
 * Initializes the SDK through its Android entry point under Robolectric. It checks that login data
 * lands in the app's "ralrano" shared preferences and that Timber output reaches android.util.Log.
 * It calls standIn() instead of start() so the SDK here is initialized only by the Android path.
 */
package com.ralrano.java.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.ralrano.java.TestBackend;
import com.ralrano.java.Timber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {
    @Test
    public void androidInitKeepsDataInSharedPreferencesAndLogsToLog() throws Exception {
        TestBackend.standIn();
        Context context = RuntimeEnvironment.getApplication();
        RalranoClient.Android.init(TestBackend.config(), context);
        String name = TestBackend.loginNewUser("andy");
        // Mode 0 is MODE_PRIVATE. After login the username is stored under the "username" key.
        assertEquals(name, context.getSharedPreferences("ralrano", 0).getString("username", null));
        Timber.tag("sdk").log(Log.ERROR, "boom");
        // ShadowLog records Log calls, so the check matches tag, ERROR level and message.
        assertTrue(ShadowLog.getLogsForTag("sdk").stream().anyMatch(log -> log.type == Log.ERROR && log.msg.equals("boom")));
    }
}
