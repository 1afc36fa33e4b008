package com.ralrano.java.internal;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The call of the cloud-code controller. A null content type leaves the header out, so the
 * body's own type is sent.
 */
interface CloudCodeApiDefinition {
    @POST("function/{functionName}")
    Call<ResponseBody> performFunction(@Header("Content-Type") String contentType,
                                       @Header(RalranoAuth.AUTHORIZATION) String bearer,
                                       @Header("X-Ralrano-CloudCode-Id") String cloudCodeId,
                                       @Path("functionName") String functionName,
                                       @Body RequestBody body);
}
