/*
 * Retrofit interface whose paths resolve against the auth service's base url. Login and token
 * refresh send multipart parts together with the client-key header. Calls acting on a signed-in
 * user pass a bearer string in the AUTHORIZATION header. Forgot-password and logout send form
 * fields.
 */
package com.ralrano.java.internal;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The calls of the auth controller, as RalranoAuth makes them.
 */
interface AuthApiDefinition {
    String CLIENT_KEY = "X-Ralrano-Client-Key";

    @POST("register")
    Call<RalranoUser> registerUser(@Body Map<String, Object> params);

    /**
     * The username and password arrive as RequestBody parts, so callers must wrap the strings
     * before calling.
     */
    @Multipart
    @POST("login")
    Call<LoginResponse> login(@Header(CLIENT_KEY) String clientKey,
                              @Part("username") RequestBody username,
                              @Part("password") RequestBody password);

    @Multipart
    @POST("token")
    Call<LoginResponse> newAccessToken(@Header(CLIENT_KEY) String clientKey,
                                       @Part("refreshToken") RequestBody refreshToken);

    @POST("guest")
    Call<RalranoUser> guestRegister();

    /**
     * Completing a guest registration needs the guest's own bearer plus the new credentials, which
     * are serialized as a JSON body.
     */
    @POST("guest/complete")
    Call<RalranoUser> completeGuestRegistration(@Header(RalranoAuth.AUTHORIZATION) String bearer,
                                                @Body GuestRegistrationParam param);

    @POST("password")
    Call<Void> changePassword(@Header(RalranoAuth.AUTHORIZATION) String bearer, @Body Map<String, String> params);

    @FormUrlEncoded
    @POST("password/forgot")
    Call<Void> forgotPassword(@Field("email") String email);

    @GET("user/id/{userId}")
    Call<RalranoUser> getUserByIdCall(@Header(RalranoAuth.AUTHORIZATION) String bearer, @Path("userId") String userId);

    @GET("user/username/{username}")
    Call<RalranoUser> getUserByUsernameCall(@Header(RalranoAuth.AUTHORIZATION) String bearer,
                                            @Path("username") String username);

    @PUT("user")
    Call<RalranoUser> updateUser(@Header(RalranoAuth.AUTHORIZATION) String bearer, @Body Map<String, Object> params);

    /**
     * Logout sends only the refresh token as a form field, with no bearer header.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<Void> logout(@Field("refreshToken") String refreshToken);
}
