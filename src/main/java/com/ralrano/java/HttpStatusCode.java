package com.ralrano.java;

/**
 * Status codes of RalranoResponse. HTTP statuses keep their numbers; the SDK's own failures use
 * negative codes, which no server can answer.
 */
public enum HttpStatusCode {
    Unauthorized(401),
    RequestTimeout(408),
    Unknown(-1),
    Timeout(-2),
    InternetAccessProblem(-3),
    WebSocketNotConnected(-4);

    private final int code;

    HttpStatusCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
