package com.ralrano.java.internal;

/**
 * The tokens a login or a token refresh answers with.
 */
public class LoginResponse {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
