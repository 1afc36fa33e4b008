/*
 * Holds the process-wide HTTP setup that every Ralrano service shares, and turns Retrofit results
 * into RalranoResponse values. Default.init or Android.init picks logging and storage, then calls
 * init. init builds the shared OkHttp client and callback executor only when none was set, stores
 * the storage, and then configures each service with its id from Config. createRetrofit falls back
 * to the shared client and a Gson converter. Both the callback path and the blocking path convert
 * a 2xx body, run the extra tasks on it and then report it. Other status codes give an error
 * carrying only the code, and exceptions are mapped to status codes.
 */
package com.ralrano.java.internal;

import android.content.Context;
import android.util.Log;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.Timber;
import com.ralrano.java.realtime.android.RalranoRealtimeAndroidApi;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide static state shared by every Ralrano service. The shared client and callback
 * executor are null until init or the setters fill them.
 */
public class RalranoClient {
    /*package*/ static final String MEDIATYPE_MULTIPART = "multipart/form-data";
     /**
      * Read once, when the class loads, so the system property must be set before any Ralrano
      * class is touched.
      */
     static final String BASE_URL = System.getProperty("ralrano.base.url", "https://api.ralrano.com/");
    private static final String version = "0.5.3";
    /**
     * getGsonInstance hands out this one shared instance, and createRetrofit builds its default
     * converter from it.
     */
    private static Gson gson = new Gson();
    /**
     * Null until init or _setOkHttpClient fills it; createRetrofit uses it whenever it is given no
     * client of its own.
     */
    private static OkHttpClient okHttpClient;
    /*package*/ static final long DEFAULT_TIMEOUT = 10;
    private static Executor callbackExecutor;
    /**
     * Read when interceptors are added and when Default or Android init plants a log tree, so set
     * it before those calls; clients built earlier keep their interceptors.
     */
    private static boolean debugMode;
    private static Storage storage;

    /*package*/
    static Gson getGsonInstance() {
        return gson;
    }

    //package private
    static void _setCallbackExecutor(Executor callbackExecutor) {
        RalranoClient.callbackExecutor = callbackExecutor;
    }

    public static Executor _callbackExecutor() {
        return callbackExecutor;
    }

    static OkHttpClient getOkhttpClient() {
        return okHttpClient;
    }

    public static void _setOkHttpClient(OkHttpClient okHttpClient) {
        RalranoClient.okHttpClient = okHttpClient;
    }

    static OkHttpClient.Builder addDefaultInterceptorsToBuilder(OkHttpClient.Builder builder) {
        // Added before the logging interceptor, so it sits outside it in OkHttp's chain and each
        // request it passes on is logged.
        builder.addInterceptor(new RetryWithRefreshedTokenInterceptor());
        if (debugMode) {
            try {
                // Probing for the class turns a missing logging dependency into a clear
                // IllegalStateException here instead of a class-loading error later.
                Class.forName("okhttp3.logging.HttpLoggingInterceptor");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("you must provide HttpLoggingInterceptor as a dependency", e);
            }
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // Sends OkHttp's log lines through Timber at DEBUG with the tag "OkHttp", so
                    // whichever tree is planted decides where they go.
                    Timber.tag("OkHttp").log(Log.DEBUG, message);
                }
            });
            // BODY logs request and response lines, headers and full bodies.
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }
        return builder;
    }

    public static void _setDebugMode(boolean debugMode) {
        RalranoClient.debugMode = debugMode;
    }

    static Converter.Factory getGsonConverterFactory(Gson gson) {
        // A null Gson falls back to a new default Gson rather than the shared one.
        return GsonConverterFactory.create(gson == null ? new Gson() : gson);
    }

    static Storage getStorage() {
        return storage;
    }

    static void setStorage(Storage storage) {
        RalranoClient.storage = storage;
    }

    //------------------------------------------------------------------------------------------------------------------
    static <RAW, TRANSFORMED> Callback<RAW> toRetrofitCallBack(
            final RalranoCallBack<TRANSFORMED> ralranoCallBack,
            final List<ExtraTask<TRANSFORMED>> extraTasks,
            final RalranoResponse.ConvertResponseBody<RAW, TRANSFORMED> converter
    ) {
        // Adapts a Retrofit callback to a RalranoCallBack; Retrofit runs these methods on the
        // callback executor given to createRetrofit.
        return new Callback<RAW>() {
            @Override
            public void onResponse(Call<RAW> call, Response<RAW> response) {
                // Any 2xx code counts as success; only then is the body converted.
                if (response.isSuccessful()) {
                    RalranoResponse<TRANSFORMED> ralranoResponse =
                            RalranoResponse.success(response.code(), converter.convert(response.body()));
                    // The tasks see the converted body before the caller's callback runs, so the
                    // callback observes their effects.
                    doExtraTask(ralranoResponse.body(), extraTasks);
                    ralranoCallBack.onResponse(ralranoResponse);
                } else {
                    // An error response carries only the status code, and its body is never read.
                    ralranoCallBack.onResponse(RalranoResponse.<TRANSFORMED>error(response.code()));
                }
            }

            @Override
            public void onFailure(Call<RAW> call, Throwable t) {
                ralranoCallBack.onResponse(RalranoClient.<TRANSFORMED>ralranoResponseFromException(t));
            }
        };
    }

    static <T> Callback<T> toRetrofitCallBack(final RalranoCallBack<T> ralranoCallBack,
                                              final List<ExtraTask<T>> extraTasks) {
        // NoConvert is used where the raw and delivered types are the same.
        return toRetrofitCallBack(ralranoCallBack, extraTasks, new RalranoResponse.NoConvert<T>());
    }

    static <T> Callback<T> toRetrofitCallBack(final RalranoCallBack<T> ralranoCallBack) {
        // Passing null extraTasks is allowed; doExtraTask then does nothing.
        return toRetrofitCallBack(ralranoCallBack, null);
    }

    /**
     * An UnknownHostException maps to the InternetAccessProblem code and a SocketTimeoutException
     * to the Timeout code; every other throwable becomes an unknown response that keeps the
     * throwable.
     */
    static <K> RalranoResponse<K> ralranoResponseFromException(Throwable t) {
        if (t instanceof UnknownHostException) {
            return RalranoResponse.error(HttpStatusCode.InternetAccessProblem.code(), t);
        } else if (t instanceof SocketTimeoutException) {
            return RalranoResponse.error(HttpStatusCode.Timeout.code(), t);
        } else {
            return RalranoResponse.unknown(t);
        }
    }

    /**
     * Tasks run in list order; if one throws, the later tasks and the caller's callback are
     * skipped.
     */
    private static <K> void doExtraTask(K result, List<ExtraTask<K>> extraTasks) {
        if (extraTasks != null) {
            for (ExtraTask<K> extraTask : extraTasks) {
                extraTask.perform(result);
            }
        }
    }
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    static <RAW, TRANSFORMED> RalranoResponse<TRANSFORMED> executeRequestAndTasks(Call<RAW> call,
                                                                                   List<ExtraTask<TRANSFORMED>> extraTasks,
                                                                                   RalranoResponse.ConvertResponseBody<RAW, TRANSFORMED> converter) {
        Response<RAW> response;
        try {
            // Blocks the calling thread until the response arrives or the call fails.
            response = call.execute();
        } catch (IOException e) {
            // Only IOException is mapped; a runtime exception thrown by the converter or a task
            // reaches the caller.
            return ralranoResponseFromException(e);
        }
        if (response.isSuccessful()) {
            RalranoResponse<TRANSFORMED> ralranoResponse =
                    RalranoResponse.success(response.code(), converter.convert(response.body()));
            doExtraTask(ralranoResponse.body(), extraTasks);
            return ralranoResponse;
        }
        return RalranoResponse.error(response.code());
    }

    static <K> RalranoResponse<K> executeRequestAndTasks(Call<K> call, List<ExtraTask<K>> extraTasks) {
        return executeRequestAndTasks(call, extraTasks, new RalranoResponse.NoConvert<K>());
    }

    /*package*/ static <K> RalranoResponse<K> executeRequest(Call<K> call) {
        return executeRequestAndTasks(call, null);
    }
    //------------------------------------------------------------------------------------------------------------------

    /**
     * only for types whose content is primitive (string, numerics, boolean, ...)
     */
    static RequestBody stringToRequestBody(String string) {
        // Sends the string as a text/plain part, for example "42" or "true".
        return RequestBody.create(
                MediaType.parse("text/plain"), string);
    }

    static Retrofit createRetrofit(String baseUrl, String controllerName, OkHttpClient okHttpClient) {
        return createRetrofit(baseUrl, controllerName, null, okHttpClient);
    }

    static Retrofit createRetrofit(String baseUrl, String controllerName, Converter.Factory converterFactory, OkHttpClient okHttpClient) {
        // Retrofit requires a base URL that ends in "/", so controllerName must end with one, as
        // "cloud-code/" does. Retrofit's builder also refuses a null callback executor, so this
        // must run after init has set the executor.
        return new Retrofit.Builder()
                .client(okHttpClient == null ? getOkhttpClient() : okHttpClient)
                .callbackExecutor(_callbackExecutor())
                .addConverterFactory(converterFactory == null ? getGsonConverterFactory(gson) : converterFactory)
                .baseUrl(baseUrl + controllerName)
                .build();
    }


    /**
     * Order matters here. The client and executor must exist before the service setups, because
     * setups such as setupCloudCode call createRetrofit, which reads both. A client or executor
     * set earlier through the setters is kept.
     */
    static void init(final Config config, Storage storage) {
        if (getOkhttpClient() == null) {
            _setOkHttpClient(
                    addDefaultInterceptorsToBuilder(new OkHttpClient.Builder()).build()
            );
        }
        if (_callbackExecutor() == null) {
            _setCallbackExecutor(Platform.get().defaultCallbackExecutor());
        }
        // Stored before the services are set up, so their setups can already reach it through
        // getStorage.
        RalranoClient.storage = storage;
        RalranoAuth.setupAuth(config.RALRANO_AUTH_ID, config.RALRANO_AUTH_CLIENT_KEY);
        RalranoObjectStorage.setupObjectStorage(config.RALRANO_OBJECT_STORAGE_ID);
        RalranoGame.setupGame(config.RALRANO_GAME_ID);
        RalranoCloudCode.setupCloudCode(config.RALRANO_CLOUDCODE_ID);
        RalranoStorage.setupStorage(config.RALRANO_FILE_STORAGE_ID);
        RalranoRealtimeAndroidApi.initialize(config.RALRANO_CONNECTIVITY_ID);

        RalranoFieldOperations.registerDefaultDecoders();
    }

    /**
     * Entry point for a plain JVM: stderr logging, plus file storage when none is given.
     */
    public static class Default {
        public static void init(final Config config, Storage storage) {
            if (debugMode) Timber.plant(new Timber.JavaDebugTree());
            else Timber.plant(new Timber.Tree() {
                @Override
                protected void log(int priority, String tag, String message, Throwable t) {
                    // Outside debug mode, only ERROR, ASSERT and priority 10 reach stderr; every
                    // other priority returns here and is dropped.
                    switch (priority) {
                        case Log.ERROR:
                        case Log.ASSERT:
                        case 10:
                            break;
                        default:
                            return;
                    }
                    // A null or empty tag is printed as "Ralrano".
                    System.err.println((Utils.isNullOrEmptyString(tag) ? "Ralrano" : tag) + "-> " + message);
                    if (t != null) {
                        t.printStackTrace();
                    }
                }
            });
            if (storage == null) {
                // Default location is <user.home>/.Ralrano/<version>/, so each SDK version keeps
                // separate data.
                File path = new File(System.getProperty("user.home") + File.separator + ".Ralrano" + File.separator + version + File.separator);
                // The exists check comes first because mkdirs returns false for a folder that is
                // already there.
                if (!path.exists()) if (!path.mkdirs())
                    throw new IllegalStateException("couldn't create folder for file storage");
                // One storage file per version folder.
                storage = new Storage.FileStorage(path + File.separator + "ralrano.storage");
            }
            RalranoClient.init(config, storage);
        }

        public static void saveSdkData() {
            // Persists the storage that init stored, so call it only after init.
            RalranoClient.getStorage().persist();
        }
    }

    /**
     * Entry point for Android: logcat logging and SharedPreferences storage.
     */
    public static class Android {
        public static void init(final Config config, Context context) {
            if (debugMode) Timber.plant(new Timber.AndroidDebugTree());
            else Timber.plant(new Timber.Tree() {
                @Override
                protected void log(int priority, String tag, String message, Throwable t) {
                    // WARN writes a warning and then falls through to an error line. ERROR and
                    // priority 10 log as errors, ASSERT goes to Log.wtf, and everything else goes
                    // to debug.
                    switch (priority) {
                        case Log.WARN:
                            Log.w(tag, message, t);
                            // warnings are logged as errors too
                        case Log.ERROR:
                        case 10:
                            Log.e(tag, message, t);
                            break;
                        case Log.ASSERT:
                            Log.wtf(tag, message, t);
                            break;
                        default:
                            Log.d(tag, message, t);
                            break;
                    }
                }
            });
            RalranoClient.init(config, new Storage.SharedPreferencesStorage(context));
        }
    }
}
