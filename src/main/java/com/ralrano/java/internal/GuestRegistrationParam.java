package com.ralrano.java.internal;

/**
 * What a guest sends to become a registered user: its new username, password and email.
 */
public class GuestRegistrationParam {
    private final String username;
    private final String password;
    private final String email;

    public GuestRegistrationParam(String username, String password, String email) {
        this.username = username;
        this.password = password;
        this.email = email;
    }
}
