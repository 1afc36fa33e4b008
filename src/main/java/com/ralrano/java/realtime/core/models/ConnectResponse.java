/*
 * Holds the connected user's id and username, set once by the constructor; no method changes them
 * afterwards.
 */
package com.ralrano.java.realtime.core.models;

/**
 * The user the socket is connected as.
 */
public class ConnectResponse {
    private String userId;
    private String username;

    public ConnectResponse(String userId, String username) {
        this.userId = userId;
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
