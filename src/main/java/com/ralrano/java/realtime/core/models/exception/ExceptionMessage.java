package com.ralrano.java.realtime.core.models.exception;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;

/**
 * A failure the server pushes without a request waiting for it, shaped like ExceptionResponse.
 * Both sockets push it, so it is a match message and, through that, a connectivity message.
 */
public class ExceptionMessage extends RalranoMatchMessage {
    private ExceptionResponse.RalranoException exception;

    /**
     * The listener must implement RealtimeSdkListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener listener) {
        ((RealtimeSdkListener) listener).onException(this);
    }

    public ExceptionResponse.RalranoException getException() {
        return exception;
    }
}
