package com.ralrano.java.realtime.core.models.exception;

/**
 * The server's answer to a request that failed, as {"exception": {"code": ..., "message": ...}}.
 */
public class ExceptionResponse {
    private RalranoException exception;

    public RalranoException getException() {
        return exception;
    }

    /**
     * The failure itself. code is the status code the failed response carries.
     */
    public static class RalranoException {
        private int code;
        private String message;

        public int code() {
            return code;
        }

        public String message() {
            return message;
        }
    }
}
