/*
 * Recovers from 401 Unauthorized responses inside the OkHttp chain by getting a new access token
 * and replaying the request once with it. Requests whose path contains "login", or that carry no
 * Authorization header, are passed back unchanged. The refresh runs synchronously under a static
 * lock shared by all instances. A successful refresh or guest re-login is saved through
 * RalranoAuth.saveLoginInfoTask before the replay. If the refresh itself is rejected with 401, a
 * guest logs in again with stored credentials, while any other user is logged out and an
 * IllegalStateException is thrown.
 */
package com.ralrano.java.internal;

import android.util.Log;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.Timber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class RetryWithRefreshedTokenInterceptor implements Interceptor
{
    /**
     * Static, so every interceptor instance shares it and only one thread at a time refreshes or
     * re-logs in.
     */
    private static final Object refreshTokenLock = new Object();

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        okhttp3.Request originalRequest = chain.request();

        Response originalResponse = chain.proceed(originalRequest);

        if(originalResponse.code() == HttpStatusCode.Unauthorized.code())
        {
            if(isNewTokenNeeded(originalRequest))
            {
                // The 401 response is not returned on this path, so it is closed first to release
                // its body before the chain is used again.
                originalResponse.close();
                synchronized(refreshTokenLock)
                {
                    // execute() blocks the current thread until the refresh call completes; an
                    // IOException from it propagates out of intercept.
                    retrofit2.Response<LoginResponse> newTokenResponse =
                            RalranoAuth.INSTANCE.newAccessTokenCall().execute();

                    if(newTokenResponse.isSuccessful())
                    {
                        Timber.tag("REST networking")
                                .log(Log.DEBUG, "new token received");
                        RalranoAuth.saveLoginInfoTask().perform(newTokenResponse.body());
                        // The replay goes through chain.proceed with the rebuilt request, so later
                        // interceptors and the network see the new token; a second 401 is returned
                        // as is, since this interceptor does not see it again.
                        return chain.proceed(
                                oldRequestWithNewToken(originalRequest, newTokenResponse));
                    }
                    else if(newTokenResponse.code() == HttpStatusCode.Unauthorized.code())
                    {
                        if(RalranoUser.getCurrentUser().isGuest())
                        {
                            retrofit2.Response<LoginResponse> guestRetryResponse = RalranoAuth.INSTANCE.
                                    loginUserCall(RalranoAuth.getStoredUserName(),
                                            RalranoAuth.getStoredPassword()).execute();
                            if(guestRetryResponse.isSuccessful())
                            {
                                Timber.tag("REST networking")
                                        .log(Log.DEBUG,
                                                "new refresh token for guest user by logging-in with user pass");
                                RalranoAuth.saveLoginInfoTask()
                                        .perform(guestRetryResponse.body());
                                return chain.proceed(oldRequestWithNewToken(originalRequest,
                                        guestRetryResponse));
                            }
                            else
                            {
                                // The failed guest login replaces the original 401 as the result,
                                // with Retrofit's error body attached as its body.
                                return guestRetryResponse.raw().newBuilder()
                                        .body(guestRetryResponse.errorBody()).build();
                            }
                        }
                        else
                        {
                            Timber.tag("REST networking")
                                    .log(Log.ERROR,
                                            "forcing new login for normal user in ugly way!");
                            // Logout runs before the exception, so it has already taken effect
                            // when the request fails.
                            RalranoAuth.INSTANCE.logout();
                            throw new IllegalStateException(
                                    "Crashing the app after logging out, so user logs in again!");
                        }
                    }
                    else
                    {
                        // Any other refresh failure, such as a 5xx status, reaches the caller as
                        // the refresh response with its error body, not the original 401.
                        return newTokenResponse.raw().newBuilder()
                                .body(newTokenResponse.errorBody()).build();
                    }
                }
            }
            else
            {
                return originalResponse;
            }
        }
        else
        {
            return originalResponse;
        }
    }

    private okhttp3.Request oldRequestWithNewToken(
            okhttp3.Request originalRequest, retrofit2.Response<LoginResponse> newTokenResponse)
    {
        // Copies the original request with its Authorization header replaced; an access token abc
        // gives "Bearer abc". Both callers pass only a successful response here, so body() holds
        // the login data.
        return originalRequest.newBuilder().header("Authorization",
                "Bearer " + newTokenResponse.body().getAccessToken()).build();

    }

    private boolean isNewTokenNeeded(okhttp3.Request originalRequest)
    {
        // A refresh is attempted only when both checks are false; a GET /files with a Bearer
        // header qualifies, but POST /auth/login or a request sent without a token does not.
        return !isRequestOfLogin(originalRequest) && !isTokenlessRequest(originalRequest);
    }

    private boolean isTokenlessRequest(okhttp3.Request originalRequest)
    {
        final String header = originalRequest.header("Authorization");
        return Utils.isNullOrEmptyString(header);
    }

    private boolean isRequestOfLogin(okhttp3.Request originalRequest)
    {
        // This is a substring match on the encoded path, so any path containing login, such as
        // /user/login/guest, counts as a login request.
        return originalRequest.url().encodedPath().contains("login");
    }
}
