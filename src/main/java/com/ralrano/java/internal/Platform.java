package com.ralrano.java.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The platform the SDK runs on. On Android callbacks run on the main thread; on a plain JVM
 * (tests, desktop) they run one at a time on a single daemon thread, as they would on a main
 * thread.
 */
class Platform {
    private static final Platform PLATFORM = findPlatform();

    static Platform get() {
        return PLATFORM;
    }

    private static Platform findPlatform() {
        String vm = System.getProperty("java.vm.name");
        if (vm != null && vm.contains("Dalvik")) {
            return new AndroidPlatform();
        }
        return new Platform();
    }

    Executor defaultCallbackExecutor() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Ralrano callbacks");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private static class AndroidPlatform extends Platform {
        @Override
        Executor defaultCallbackExecutor() {
            final Handler handler = new Handler(Looper.getMainLooper());
            return new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }
    }
}
