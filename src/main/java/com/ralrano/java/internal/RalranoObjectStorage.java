package com.ralrano.java.internal;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The object-storage service RalranoObject saves and deletes through. setupObjectStorage must run
 * first, because objectStorageApiService is null until then.
 */
class RalranoObjectStorage {
    static ObjectStorageApiDefinition objectStorageApiService;

    interface ObjectStorageApiDefinition {
        @POST("{className}")
        Call<ResponseBody> Insert(@Path("className") String className, @Body Map<String, Object> fields);

        @PUT("{className}/{objectId}")
        Call<ResponseBody> Update(@Path("className") String className, @Path("objectId") String objectId,
                                  @Body Map<String, Object> fields);

        @DELETE("{className}/{objectId}")
        Call<Void> Delete(@Path("className") String className, @Path("objectId") String objectId);
    }

    static void setupObjectStorage(String objectStorageId) {
        objectStorageApiService = RalranoClient.createRetrofit(RalranoClient.BASE_URL, "object-storage/",
                clientWithIdAndToken("X-Ralrano-Object-Storage-Id", objectStorageId))
                .create(ObjectStorageApiDefinition.class);
    }

    /**
     * A client that sends the service's id and the current user's access token with every request.
     * The token is read at each request, so a new login or refresh is picked up.
     */
    static OkHttpClient clientWithIdAndToken(final String idHeader, final String id) {
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder().addHeader(idHeader, id);
                String bearer = RalranoAuth.getBearerPlusToken();
                if (bearer != null) {
                    builder.header(RalranoAuth.AUTHORIZATION, bearer);
                }
                return chain.proceed(builder.build());
            }
        };
        return RalranoClient.addDefaultInterceptorsToBuilder(new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .connectTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS))
                .build();
    }
}
