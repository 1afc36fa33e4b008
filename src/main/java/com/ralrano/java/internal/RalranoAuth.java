/*
 * Wraps the remote auth service as a singleton: setupAuth builds an OkHttp client that stamps
 * every request with the auth instance id, creates the Retrofit service under the "auth/" path and
 * stores the result in INSTANCE. Most operations are split into a Call builder plus a blocking
 * variant and an enqueued variant, and post-success work is passed as ExtraTask lists. Login state
 * lives in two places: the static currentUser cache and RalranoClient storage, which holds the
 * login response JSON, username, password and user JSON. Authenticated calls read the stored
 * access token through getBearerPlusToken, so a login must have been saved first, and logout wipes
 * both places.
 */
package com.ralrano.java.internal;

import android.util.Log;

import com.ralrano.java.Timber;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

@SuppressWarnings("WeakerAccess")
public class RalranoAuth {

    static final String AUTHORIZATION = "Authorization";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    /**
     * Assigned only by setupAuth; loginUserCall and newAccessTokenCall read INSTANCE.authClientKey
     * instead of their own field, so setupAuth must run before any login or token refresh.
     */
    static RalranoAuth INSTANCE;
    private static final String KEY_LOGIN_INFO = "login response";
    private static final String KEY_CURRENT_USER = "current username";
    /**
     * Static in-memory cache shared by all instances; set by saveCurrentUserInMemoryAndStorage and
     * cleared by registerUserCall and logoutTask.
     */
    private static RalranoUser currentUser;
    private AuthApiDefinition authApiService;
    private String authId;
    private String authClientKey;

    RalranoAuth(AuthApiDefinition authApiService, String authId, String clientKey){
        this.authApiService = authApiService;
        this.authId = authId;
        this.authClientKey = clientKey;
    }

    /**
     * Must be called before INSTANCE is used; calling it again replaces INSTANCE with a new client
     * and service.
     */
    static void setupAuth(final String authInstanceId, final String authClientKey){

        // Copies the request and adds the instance id header, so every auth endpoint call carries
        // it without each API method declaring it.
        Interceptor addAppIdInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder authRequestBuilder = request.newBuilder()
                        .addHeader("X-Ralrano-Authentication-Id", authInstanceId);
                return chain.proceed(authRequestBuilder.build());
            }
        };
        // The id interceptor is added first, then the builder is handed to RalranoClient for its
        // default interceptors; both timeouts use DEFAULT_TIMEOUT in seconds.
        OkHttpClient okHttpClient = RalranoClient.addDefaultInterceptorsToBuilder(new OkHttpClient.Builder()
                .addInterceptor(addAppIdInterceptor)
                .connectTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS))
                .build();

        Retrofit retrofit = RalranoClient.createRetrofit(RalranoClient.BASE_URL,
                "auth/", okHttpClient);
        INSTANCE = new RalranoAuth(retrofit.create(AuthApiDefinition.class), authInstanceId, authClientKey);
    }

    AuthApiDefinition getAuthApi() {
        return authApiService;
    }

    public String getAuthId() {
        return authId;
    }

    public String getAuthClientKey() {
        return authClientKey;
    }

    /**
     * Persists the raw JSON string; getStoredLoginResponse parses it back on every token read, so
     * nothing is cached in memory.
     */
    static void saveLoginInfo(String loginResponse) {
        RalranoClient.getStorage().put(KEY_LOGIN_INFO, loginResponse);
    }

    /**
     * Serialises the LoginResponse with the shared Gson instance so the stored form matches what
     * getStoredLoginResponse deserialises.
     */
    static ExtraTask<LoginResponse> saveLoginInfoTask() {
        return new ExtraTask<LoginResponse>() {
            @Override
            public void perform(LoginResponse loginResponse) {
                saveLoginInfo(RalranoClient.getGsonInstance().toJson(loginResponse));
            }
        };
    }

    static LoginResponse getLoginResponse() {
        return getStoredLoginResponse();
    }

    /**
     * When nothing is stored the lookup gives null and Gson returns null for a null string, so
     * callers of getLoginResponse must handle a null result.
     */
    private static LoginResponse getStoredLoginResponse() {
        String json = RalranoClient.getStorage().get(KEY_LOGIN_INFO);
        return RalranoClient.getGsonInstance().fromJson(json, LoginResponse.class);
    }

    /**
     * With a stored token "abc" this returns "Bearer abc"; with no stored login it returns null
     * rather than "Bearer null".
     */
    static String getBearerPlusToken() {
        String accessToken = getAccessToken();
        if (accessToken == null) {
            return null;
        } else {
            return "Bearer " + accessToken;
        }
    }

    /**
     * A missing stored login makes getLoginResponse return null, and the caught
     * NullPointerException turns that into a null token.
     */
    private static String getRefreshToken() {
        try {
            return getLoginResponse().getRefreshToken();
        } catch (NullPointerException exception) {
            return null;
        }
    }

    public static String getAccessToken() {
        try {
            return getLoginResponse().getAccessToken();
        } catch (NullPointerException exception) {
            return null;
        }
    }

    /**
     * Writes the username separately from the full user JSON so getStoredUserName can read it
     * without parsing; a null user would fail at getUsername after the cache is already set.
     */
    static void saveCurrentUserInMemoryAndStorage(RalranoUser ralranoUser) {
        currentUser = ralranoUser;
        RalranoClient.getStorage().put(KEY_USERNAME, ralranoUser.getUsername());
        RalranoClient.getStorage().put(KEY_CURRENT_USER, RalranoClient.getGsonInstance().toJson(ralranoUser));
    }

    /**
     * Get current user. It first tries to return it from memory.
     * If it's not available (because for example the app is restarted), this method reads
     * the user from storage.
     * @return current user or null if there is no user.
     */
    public static RalranoUser getCurrentUser() {
        // After a restart the cache is empty, so the user is parsed from storage; that path does
        // not refill currentUser, so each call parses again until a save happens.
        if (currentUser != null) {
            return currentUser;
        }
        String userJson = RalranoClient.getStorage().get(KEY_CURRENT_USER);
        if (!Utils.isNullOrEmptyString(userJson)) {
            return RalranoClient.getGsonInstance().fromJson(userJson, RalranoUser.class);
        }
        return null;
    }

    /**
     * Only the memory cache is cleared; a user still in storage is still returned by
     * getCurrentUser.
     */
    private Call<RalranoUser> registerUserCall(Map<String, Object> params) {
        currentUser = null;
        return authApiService.registerUser(params);
    }

    /**
     * No tasks are passed, so registering neither logs in nor stores the new user.
     */
    public RalranoResponse<RalranoUser> registerUser(Map<String, Object> params) {
        return RalranoClient.executeRequestAndTasks(registerUserCall(params), null);
    }

    public void registerUserAsync(Map<String, Object> params, final RalranoCallBack<RalranoUser> ralranoCallBack) {
        registerUserCall(params).enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null));
    }

    /**
     * The client key goes as the first argument and the credentials as request bodies built by
     * RalranoClient.
     */
    Call<LoginResponse> loginUserCall(String username, String password) {
        return authApiService.login(
                INSTANCE.authClientKey,
                RalranoClient.stringToRequestBody(username),
                RalranoClient.stringToRequestBody(password));
    }

    /**
     * Two-step login: the token request runs with saveLoginInfoTask, then the user is fetched with
     * the fresh token, and the user and login info are saved only when that fetch succeeds. If the
     * user fetch fails or throws, the caller gets an unknown response even though the token
     * request succeeded.
     */
    public RalranoResponse<LoginResponse> loginUser(final String username, final String password) {
        RalranoResponse<LoginResponse> loginResponseRalranoResponse =
                RalranoClient.executeRequestAndTasks(loginUserCall(username, password),
                        Collections.singletonList(saveLoginInfoTask()));

        if (loginResponseRalranoResponse.isSuccessful()) {
            try {
                // The header is built from the response body token, not from storage, so this step
                // does not depend on the login info having been stored yet.
                retrofit2.Response<RalranoUser> userResponse = authApiService
                        .getUserByUsernameCall("Bearer " + loginResponseRalranoResponse.body().getAccessToken(), username)
                        .execute();
                if (userResponse.isSuccessful()) {
                    saveCurrentUserInMemoryAndStorage(userResponse.body());
                    saveLoginInfoTask().perform(loginResponseRalranoResponse.body());
                } else {
                    return RalranoResponse.unknown();
                }
            } catch (IOException e) {
                Timber.tag("login").log(Log.ERROR, e);
                return RalranoResponse.unknown();
            }
        }
        return loginResponseRalranoResponse;
    }

    /**
     * Asynchronous version of loginUser; the token request gets a plain Retrofit callback with no
     * tasks, so login info is saved only inside the nested success branch together with the user.
     */
    public void loginUserAsync(final String username, final String password, final RalranoCallBack<LoginResponse> callBack) {

        Callback<LoginResponse> loginCallBack = new Callback<LoginResponse>() {
            @Override
            public void onResponse(final Call<LoginResponse> call, final retrofit2.Response<LoginResponse> loginResponse) {
                if (loginResponse.isSuccessful()) {

                    authApiService.getUserByUsernameCall("Bearer " + loginResponse.body().getAccessToken(), username)
                            .enqueue(new Callback<RalranoUser>() {
                                @Override
                                public void onResponse(Call<RalranoUser> call, retrofit2.Response<RalranoUser> response) {
                                    if (response.isSuccessful()) {
                                        saveCurrentUserInMemoryAndStorage(response.body());
                                        saveLoginInfoTask().perform(loginResponse.body());
                                        // The caller receives the original login status code and
                                        // body, not the user-fetch response.
                                        callBack.onResponse(RalranoResponse.success(loginResponse.code(), loginResponse.body()));

                                    } else {
                                        Timber.log(Log.ERROR, "current user", "failed to get user info immediately after login.\nStatus code: " + response.code());
                                        callBack.onResponse(RalranoResponse.<LoginResponse>unknown());
                                    }
                                }
                                @Override
                                public void onFailure(Call<RalranoUser> call, Throwable t) {
                                    callBack.onResponse(RalranoClient.<LoginResponse>ralranoResponseFromException(t));
                                }
                            });
                } else {
                    // A failed token request reports its own HTTP code; the user fetch is never
                    // attempted.
                    callBack.onResponse(RalranoResponse.<LoginResponse>error(loginResponse.code()));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callBack.onResponse(RalranoClient.<LoginResponse>ralranoResponseFromException(t));
            }
        };

        loginUserCall(username, password).enqueue(loginCallBack);
    }

    /**
     * Uses the stored refresh token; with no stored login, getRefreshToken yields null and that
     * null is handed to stringToRequestBody.
     */
    Call<LoginResponse> newAccessTokenCall() {
        return authApiService.newAccessToken(
                INSTANCE.authClientKey,
                RalranoClient.stringToRequestBody(getRefreshToken()));
    }

    /**
     * On success the new LoginResponse overwrites the stored one through saveLoginInfoTask, so
     * later getAccessToken calls see the new token.
     */
    RalranoResponse<LoginResponse> getNewAccessToken() {
        return RalranoClient.executeRequestAndTasks(newAccessTokenCall(),
                Collections.singletonList(saveLoginInfoTask()));
    }

    void getNewAccessTokenASync(final RalranoCallBack<LoginResponse> ralranoCallBack) {
        newAccessTokenCall().enqueue(RalranoClient
                .toRetrofitCallBack(ralranoCallBack, Collections.singletonList(saveLoginInfoTask())));
    }

    private Call<RalranoUser> guestRegisterCall() {
        return authApiService.guestRegister();
    }

    /**
     * Registers a guest only; nothing is stored and no login happens, unlike guestLogin.
     */
    RalranoResponse<RalranoUser> guestRegister() {
        return RalranoClient.executeRequest(guestRegisterCall());
    }

    void guestRegisterAsync(RalranoCallBack<RalranoUser> ralranoCallBack) {
        guestRegisterCall().enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack));
    }

    /**
     * Registers a guest, then logs in with the returned username and guest password; a failed
     * registration is converted with RalranoResponse.error and the login is skipped.
     */
    RalranoResponse<LoginResponse> guestLogin() {
        RalranoResponse<RalranoUser> guestUserResponse = RalranoClient.executeRequest(guestRegisterCall());
        if (!guestUserResponse.isSuccessful())
            return RalranoResponse.error(guestUserResponse);

        RalranoUser guestUser = guestUserResponse.body();
        RalranoResponse<LoginResponse> loginResponse = RalranoClient
                .executeRequest(loginUserCall(guestUser.getUsername(), guestUser.getGuestPassword()));
        // executeRequest is given no tasks, so all saving for the guest happens here and only when
        // the login succeeded.
        SaveGuestUserAndLoginIfSuccessful(loginResponse, guestUser);

        return loginResponse;
    }

    /**
     * Asynchronous form of guestLogin with the same order: register, then log in, then save before
     * handing the login response to the caller.
     */
    void guestLoginAsync(final RalranoCallBack<LoginResponse> ralranoCallBack) {

        authApiService.guestRegister().enqueue(RalranoClient.toRetrofitCallBack(new RalranoCallBack<RalranoUser>() {
            @Override
            public void onResponse(RalranoResponse<RalranoUser> response) {
                if (!response.isSuccessful())
                    ralranoCallBack.onResponse(RalranoResponse.error(response));
                else {
                    final RalranoUser guestUser = response.body();
                    loginUserCall(guestUser.getUsername(), guestUser.getGuestPassword()).enqueue(RalranoClient
                            .toRetrofitCallBack(new RalranoCallBack<LoginResponse>() {
                                @Override
                                public void onResponse(RalranoResponse<LoginResponse> response) {
                                    SaveGuestUserAndLoginIfSuccessful(response, guestUser);
                                    ralranoCallBack.onResponse(response);
                                }
                            }));
                }
            }
        }));
    }

    /**
     * On success marks the user as a guest, then stores the user, the guest password and the login
     * info; on failure nothing is written.
     */
    private static void SaveGuestUserAndLoginIfSuccessful(RalranoResponse<LoginResponse> response, RalranoUser guestUser) {
        if (response.isSuccessful()) {
            guestUser.setGuest(true);
            saveCurrentUserTask().perform(guestUser);
            // The task ignores its argument and writes the password it captured, so null is fine
            // here.
            savePasswordTask(guestUser.getGuestPassword()).perform(null);
            saveLoginInfoTask().perform(response.body());
        }
    }

    /**
     * Sends the stored bearer token, which is null when no login is stored; on success
     * saveCurrentUserTask replaces the cached and stored user.
     */
    private Call<RalranoUser> completeGuestRegisterCall(GuestRegistrationParam guestRegistrationParam) {
        return authApiService.completeGuestRegistration(getBearerPlusToken(), guestRegistrationParam);
    }

    RalranoResponse<RalranoUser> completeGuestRegistration(GuestRegistrationParam params) {
        return RalranoClient.executeRequestAndTasks(completeGuestRegisterCall(params),
                Collections.singletonList(saveCurrentUserTask()));
    }

    void completeGuestRegistrationAsync(GuestRegistrationParam params, RalranoCallBack<RalranoUser> ralranoCallBack) {
        completeGuestRegisterCall(params).enqueue(RalranoClient
                .toRetrofitCallBack(ralranoCallBack, Collections.singletonList(saveCurrentUserTask())));
    }

    /**
     * The server expects the keys "lastPassword" and "newPassword" in the body.
     */
    private Call<Void> changePasswordCall(String lastPassword, String newPassword) {
        Map<String, String> params = new HashMap<>(2);
        params.put("lastPassword", lastPassword);
        params.put("newPassword", newPassword);
        return authApiService.changePassword(getBearerPlusToken(), params);
    }

    /**
     * On success the new password replaces the stored one, keeping getStoredPassword in step with
     * the server.
     */
    RalranoResponse<Void> changePassword(String lastPassword, String newPassword) {
        return RalranoClient.executeRequestAndTasks(changePasswordCall(lastPassword, newPassword),
                Collections.singletonList(savePasswordTask(newPassword)));
    }

    void changePasswordAsync(String lastPassword, final String newPassword, RalranoCallBack<Void> ralranoCallBack) {
        changePasswordCall(lastPassword, newPassword).enqueue(RalranoClient
                .toRetrofitCallBack(ralranoCallBack, Collections.singletonList(savePasswordTask(newPassword))));
    }

    /**
     * Captures the password when the task is built; perform writes that value under the password
     * key whatever argument it receives.
     */
    private static ExtraTask<Void> savePasswordTask(final String newPassword) {
        return new ExtraTask<Void>() {
            @Override
            public void perform(Void val) {
                RalranoClient.getStorage().put(KEY_PASSWORD, newPassword);
            }
        };
    }

    /**
     * Sends no bearer token, so it works without a login.
     */
    private Call<Void> forgotPasswordCall(String email) {
        return authApiService.forgotPassword(email);
    }

    RalranoResponse<Void> forgotPassword(String email) {
        return RalranoClient.executeRequestAndTasks(forgotPasswordCall(email), null);
    }

    void forgotPasswordAsync(String email, RalranoCallBack<Void> ralranoCallBack) {
        forgotPasswordCall(email).enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null));
    }

    /**
     * Authenticated with the stored token; the result is returned without touching the cached
     * current user.
     */
    private Call<RalranoUser> userByIdCall(String userId) {
        return authApiService.getUserByIdCall(getBearerPlusToken(), userId);
    }

    RalranoResponse<RalranoUser> getUserById(String userId) {
        return RalranoClient.executeRequestAndTasks(userByIdCall(userId), null);
    }

    void getUserByIdAsync(String userId, RalranoCallBack<RalranoUser> ralranoCallBack) {
        userByIdCall(userId).enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null));
    }

    private Call<RalranoUser> userByNameCall(String username) {
        return authApiService.getUserByUsernameCall(getBearerPlusToken(), username);
    }

    RalranoResponse<RalranoUser> getUserByUsername(String username) {
        return RalranoClient.executeRequestAndTasks(userByNameCall(username), null);
    }

    void getUserByUsernameAsync(String username, RalranoCallBack<RalranoUser> ralranoCallBack) {
        userByNameCall(username).enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null));
    }

    /**
     * Adapts saveCurrentUserInMemoryAndStorage to the ExtraTask form that executeRequestAndTasks
     * and toRetrofitCallBack accept.
     */
    private static ExtraTask<RalranoUser> saveCurrentUserTask() {
        return new ExtraTask<RalranoUser>() {
            @Override
            public void perform(RalranoUser val) {
                saveCurrentUserInMemoryAndStorage(val);
            }
        };
    }

    /**
     * On success the returned user replaces the cached and stored current user.
     */
    private Call<RalranoUser> updateUserCall(Map<String, Object> newUserMap) {
         return authApiService.updateUser(getBearerPlusToken(), newUserMap);
    }

    RalranoResponse<RalranoUser> updateUser(Map<String, Object> newUserMap) {
        return RalranoClient.executeRequestAndTasks(updateUserCall(newUserMap),
                Collections.singletonList(saveCurrentUserTask()));
    }

    void updateUserAsync(Map<String, Object> newUserMap, final RalranoCallBack<RalranoUser> ralranoCallBack) {
        updateUserCall(newUserMap).enqueue(RalranoClient
                .toRetrofitCallBack(ralranoCallBack, Collections.singletonList(saveCurrentUserTask())));
    }

    private Call<Void> logoutCall() {
        return authApiService.logout(getRefreshToken());
    }

    /**
     * The local clear runs in finally, so memory and storage are wiped even if the server call
     * throws; a non-successful HTTP reply is not checked either.
     */
    void logout() {
        try {
            logoutCall().execute();
        } catch (IOException e) {
            Timber.log(Log.ERROR, e);
        } finally {
            logoutTask().perform(null);
        }
    }

    void logoutAsync() {
        // logoutCall reads the refresh token before logoutTask runs on the next statement, so the
        // request still carries it even though local state is cleared right after enqueueing,
        // before any reply.
        logoutCall().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.log(Log.ERROR, t, "error in logout");
            }
        });
        logoutTask().perform(null);
    }

    /**
     * Clears the whole RalranoClient storage, not only the auth keys, together with the cached
     * user.
     */
    private static ExtraTask<Void> logoutTask() {
        return new ExtraTask<Void>() {
            @Override
            public void perform(Void val) {
                currentUser = null;
                RalranoClient.getStorage().clear();
            }
        };
    }

    /**
     * Written by saveCurrentUserInMemoryAndStorage; null after logout or before any user was
     * saved.
     */
    static String getStoredUserName() {
        return RalranoClient.getStorage().get(KEY_USERNAME);
    }

    /**
     * Written only by savePasswordTask, that is after a guest login or a password change; a normal
     * loginUser does not store the password.
     */
    static String getStoredPassword() {
        return RalranoClient.getStorage().get(KEY_PASSWORD);
    }
}
