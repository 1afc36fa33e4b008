package com.ralrano.java.internal;

import static com.ralrano.java.TestBackend.await;
import static com.ralrano.java.TestBackend.loginNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrano.java.TestBackend;
import com.ralrano.stub.RestStandIn;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AccountsTest {
    /**
     * Lets tests reach server-side state: userForToken for ids and tokenLifetimeMillis for forcing
     * expiry.
     */
    private static RestStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // TestBackend.start does its work only on its first call, so every test class in the JVM
        // shares one backend and one SDK initialization.
        backend = TestBackend.start();
    }

    @Test
    public void accountLifecycle() throws Exception {
        String name = "ann" + System.nanoTime();
        Map<String, Object> params = new HashMap<>();
        params.put("username", name);
        params.put("password", "pw1");
        params.put("email", name + "@example.com");
        // The async register answers the created user. await blocks up to 10 s for the callback's
        // response.
        assertEquals(name, TestBackend.<RalranoUser>await(cb -> RalranoUser.registerUserAsync(params, cb)).body().getUsername());
        assertTrue(TestBackend.<LoginResponse>await(cb -> RalranoUser.loginUserAsync(name, "pw1", cb)).isSuccessful());
        assertEquals(name, RalranoUser.getCurrentUser().getUsername());

        // The change needs the current password. A login with the new one right after proves the
        // server stored it.
        assertTrue(RalranoUser.changePassword("pw1", "pw2").isSuccessful());
        assertTrue(RalranoUser.loginUser(name, "pw2").isSuccessful());
        assertTrue(RalranoUser.forgotPassword(name + "@example.com").isSuccessful());
        // A reset request for an email no account uses is answered 404.
        assertEquals(404, RalranoUser.forgotPassword("nobody@example.com").code());

        String userId = backend.userForToken(RalranoAuth.getAccessToken())[0];
        assertEquals(name, RalranoUser.getUserById(userId).body().getUsername());
        assertEquals(name, TestBackend.<RalranoUser>await(cb -> RalranoUser.getUserByUsernameAsync(name, cb)).body().getUsername());
        // updateUser answers the changed user, and the next check shows the SDK's current user was
        // updated as well.
        assertEquals(name + "b", RalranoUser.updateUser(Collections.<String, Object>singletonMap("username", name + "b")).body().getUsername());
        assertEquals(name + "b", RalranoUser.getCurrentUser().getUsername());

        // Kept before logout so it can be replayed afterwards.
        String refreshToken = RalranoAuth.getLoginResponse().getRefreshToken();
        RalranoUser.logout();
        assertNull(RalranoUser.getCurrentUser());
        assertNull(RalranoAuth.getAccessToken());
        // Restores only a refresh token. The 401 shows logout also ended that token on the
        // backend, not just in the client.
        RalranoAuth.saveLoginInfo("{\"refreshToken\":\"" + refreshToken + "\"}");
        assertEquals(401, RalranoAuth.INSTANCE.getNewAccessToken().code());
    }

    @Test
    public void takenUsernameAndWrongPasswordAreRefused() {
        // While logged in as this user: a duplicate username gives 409, a wrong password at login
        // gives 401, and a wrong old password when changing it gives 403.
        String name = loginNewUser("bob");
        Map<String, Object> params = new HashMap<>();
        params.put("username", name);
        params.put("password", "other");
        assertEquals(409, RalranoUser.registerUser(params).code());
        assertEquals(401, RalranoUser.loginUser(name, "wrong").code());
        assertEquals(403, RalranoUser.changePassword("wrong", "new").code());
    }

    @Test
    public void guestLogsInAndCompletesItsRegistration() throws Exception {
        // guestLoginAsync already takes just a callback, so it fits await as a method reference.
        assertTrue(TestBackend.<LoginResponse>await(RalranoUser::guestLoginAsync).isSuccessful());
        assertTrue(RalranoUser.getCurrentUser().isGuest());
        String name = "gus" + System.nanoTime();
        GuestRegistrationParam param = new GuestRegistrationParam(name, "pw", name + "@example.com");
        // Completing the registration turns the logged-in guest into a regular user with the given
        // name and password.
        assertEquals(name, RalranoUser.completeGuestRegistration(param).body().getUsername());
        assertFalse(RalranoUser.getCurrentUser().isGuest());
        assertEquals(name, RalranoUser.getCurrentUser().getUsername());
        assertTrue(RalranoUser.loginUser(name, "pw").isSuccessful());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        String name = loginNewUser("cat");
        // A 1 ms lifetime makes the token fetched by the refresh below expire almost at once. The
        // finally restores 60 s because every test shares this backend.
        backend.tokenLifetimeMillis = 1;
        try {
            assertTrue(RalranoAuth.INSTANCE.getNewAccessToken().isSuccessful());
        } finally {
            backend.tokenLifetimeMillis = 60_000;
        }
        String expired = RalranoAuth.getAccessToken();
        // Waits so the 1 ms token is surely expired before it is used.
        Thread.sleep(20);
        // The lookup still succeeds with the expired token: the SDK got a new token and repeated
        // the call, as the changed token on the next line shows.
        assertEquals(name, RalranoUser.getUserByUsername(name).body().getUsername());
        assertNotEquals(expired, RalranoAuth.getAccessToken());
    }

    @Test
    public void guestWhoseRefreshIsRefusedLogsInAgain() {
        assertTrue(RalranoUser.guestLogin().isSuccessful());
        String name = RalranoUser.getCurrentUser().getUsername();
        // Replaces both tokens with ones the server does not know, so refreshing fails. For a
        // guest the SDK then logs in again and the lookup still succeeds.
        RalranoAuth.saveLoginInfo("{\"accessToken\":\"unknown\",\"refreshToken\":\"unknown\"}");
        assertEquals(name, RalranoUser.getUserByUsername(name).body().getUsername());
        assertNotEquals("unknown", RalranoAuth.getAccessToken());
    }

    @Test
    public void guestWhoseRefreshAndNewLoginAreRefusedGetsTheRefusal() throws Exception {
        assertTrue(RalranoUser.guestLogin().isSuccessful());
        String name = RalranoUser.getCurrentUser().getUsername();
        // Changing the stored guest password makes that second login fail too, which shows the
        // guest login uses this stored entry.
        RalranoClient.getStorage().put("password", "no longer matches");
        RalranoAuth.saveLoginInfo("{\"accessToken\":\"unknown\",\"refreshToken\":\"unknown\"}");
        // With both refresh and login refused, the sync call and the async call each end with the
        // 401.
        assertEquals(401, RalranoUser.getUserByUsername(name).code());
        assertEquals(401, TestBackend.<RalranoUser>await(cb -> RalranoUser.getUserByUsernameAsync(name, cb)).code());
    }
}
