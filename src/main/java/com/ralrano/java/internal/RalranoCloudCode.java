/*
 * Runs named server-side functions and decodes their results, with its own Retrofit setup.
 * setupCloudCode, called from RalranoClient.init, stores the id and builds the service with a
 * longer connect timeout and a string converter. run and runInBackground both build the request
 * through cloudCodeCall. On success they read the body as text and return it unchanged when String
 * is requested; otherwise the shared Gson parses it into the requested class.
 */
package com.ralrano.java.internal;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RalranoCloudCode {
    /**
     * In seconds, and used only as the connect timeout; the read timeout is
     * RalranoClient.DEFAULT_TIMEOUT.
     */
    public static final int CLOUD_CODE_TIMEOUT = 15;
    private static String cloudCodeId;
    private static CloudCodeApiDefinition cloudCodeApiService;

    //------------------------------------------------------------------------------------------------------------------
    private static Call<ResponseBody> cloudCodeCall(String functionName, Object data) {
        // A String is sent as it stands; anything else is turned into JSON by the shared Gson, so
        // 5 becomes "5" and a map becomes a JSON object. Both go out as text/plain bodies.
        boolean theDataIsString = data instanceof String;
        RequestBody body = theDataIsString ?
                RalranoClient.stringToRequestBody((String) data) :
                RalranoClient.stringToRequestBody(RalranoClient.getGsonInstance().toJson(data));
        // A string body gets null instead of "application/json". The bearer token is read at call
        // time, so each call uses the current login.
        return cloudCodeApiService.performFunction(theDataIsString ? null : "application/json",
                RalranoAuth.getBearerPlusToken(), cloudCodeId,
                functionName, body);
    }

    @SuppressWarnings("unchecked")
    public static <T> void runInBackground(String functionName, Object data,
                                           final Class<T> responseClassType,
                                           final RalranoCallBack<T> ralranoCallBack) {
        cloudCodeCall(functionName, data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String stringData;
                    try {
                        // string() reads the whole body into memory; a read failure is reported
                        // through the same exception mapping as a network failure.
                        stringData = response.body().string();
                    } catch (IOException e) {
                        ralranoCallBack.onResponse(RalranoClient.<T>ralranoResponseFromException(e));
                        return;
                    }
                    // String.class skips Gson, so a function returning hello gives "hello"; with
                    // Integer.class, the text 42 is parsed to 42.
                    Object result = (responseClassType == String.class) ?
                            stringData :
                            RalranoClient.getGsonInstance().fromJson(stringData, responseClassType);
                    ralranoCallBack.onResponse(RalranoResponse.success(response.code(), (T) result));
                } else ralranoCallBack.onResponse(RalranoResponse.<T>error(response.code()));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ralranoCallBack.onResponse(RalranoClient.<T>ralranoResponseFromException(t));
            }
        });

    }

    @SuppressWarnings("unchecked")
    public static <T> RalranoResponse<T> run(String functionName, Object data, final Class<T> responseClassType) {
        Response<ResponseBody> response;
        String stringData;
        try {
            // Blocks the calling thread; an IOException from execute or from reading the body
            // becomes an error response.
            response = cloudCodeCall(functionName, data).execute();
            // an unsuccessful response has no body
            stringData = response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return RalranoClient.ralranoResponseFromException(e);
        }
        if (response.isSuccessful()) {
            Object result = (responseClassType == String.class) ?
                    stringData :
                    RalranoClient.getGsonInstance().fromJson(stringData, responseClassType);
            return RalranoResponse.success(response.code(), (T) result);
        } else return RalranoResponse.error(response.code());
    }
//------------------------------------------------------------------------------------------------------------------

    static void setupCloudCode(String cloudCodeId) {
        RalranoCloudCode.cloudCodeId = cloudCodeId;
        // Gives a 15 second connect timeout and a 10 second read timeout.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CLOUD_CODE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                ;
        // The string converter replaces the Gson default from createRetrofit; requests go to
        // BASE_URL plus "cloud-code/".
        Retrofit retrofit = RalranoClient.createRetrofit(
                RalranoClient.BASE_URL, "cloud-code/", new ToStringConverterFactory(),
                RalranoClient.addDefaultInterceptorsToBuilder(okHttpClientBuilder).build()
        );
        cloudCodeApiService = retrofit.create(CloudCodeApiDefinition.class);
    }
    //------------------------------------------------------------------------------------------------------------------

    /**
     * maps text plain to string, so response may be string or primitive types use this for proper type handling.
     * this is meant to support functions which directly return primitive types, and not objects
     */
    static class ToStringConverterFactory extends Converter.Factory {
        final static MediaType MEDIA_TYPE = MediaType.parse("text/plain");

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Handles only String; returning null declines any other type, as Converter.Factory
            // allows.
            return String.class.equals(type) ? new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    return value.string();
                }
            } : null;
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // String request parameters are sent as text/plain.
            return String.class.equals(type) ? new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    return RequestBody.create(MEDIA_TYPE, value);
                }
            } : null;
        }
    }
}
