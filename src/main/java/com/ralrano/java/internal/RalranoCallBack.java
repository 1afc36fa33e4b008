package com.ralrano.java.internal;

/**
 * Receives the result of a request made in the background.
 */
public interface RalranoCallBack<T> {
    void onResponse(RalranoResponse<T> response);
}
