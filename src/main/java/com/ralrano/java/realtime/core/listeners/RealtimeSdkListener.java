package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;

/**
 * Hears the socket itself: a disconnect the client did not ask for, and exceptions the server
 * pushes.
 */
public interface RealtimeSdkListener extends RalranoListener {
    void onDisconnect();

    void onException(ExceptionMessage exceptionMessage);
}
