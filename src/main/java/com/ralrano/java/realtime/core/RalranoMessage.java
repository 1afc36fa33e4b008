package com.ralrano.java.realtime.core;

import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * Base of every pushed message. Each subclass hands itself to the one listener method that
 * receives it.
 */
public abstract class RalranoMessage {
    public static String EXCEPTION_MESSAGE = ".ExceptionMessage";

    protected abstract void onMessageReceived(RalranoListener listener);
}
