/*
 * Holds a user's username, guest password and guest flag; every static method hands its arguments
 * to RalranoAuth and returns what that gives back.
 */
package com.ralrano.java.internal;

import java.util.Map;

/**
 * A Ralrano user, and the public face of accounts: each call delegates to RalranoAuth.
 */
public class RalranoUser {
    /**
     * No setter for username or guestPassword appears here, so nothing in this class changes them
     * after construction.
     */
    private String username;
    private String guestPassword;
    /**
     * Changed only through setGuest; it starts false.
     */
    private boolean guest;

    public String getUsername() {
        return username;
    }

    public String getGuestPassword() {
        return guestPassword;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isGuest() {
        return guest;
    }

    /**
     * Reads from a static method of RalranoAuth, unlike the other calls, which all go through
     * RalranoAuth.INSTANCE.
     */
    public static RalranoUser getCurrentUser() {
        return RalranoAuth.getCurrentUser();
    }

    /**
     * Each action comes as a pair: the plain form returns its RalranoResponse to the caller, and
     * the Async form returns nothing and hands its result to callBack. Apart from logout, both
     * forms of a pair use the same body type, here RalranoUser.
     */
    public static RalranoResponse<RalranoUser> registerUser(Map<String, Object> params) {
        return RalranoAuth.INSTANCE.registerUser(params);
    }

    public static void registerUserAsync(Map<String, Object> params, RalranoCallBack<RalranoUser> callBack) {
        RalranoAuth.INSTANCE.registerUserAsync(params, callBack);
    }

    /**
     * The body is a LoginResponse rather than a RalranoUser, as it is for guestLogin.
     */
    public static RalranoResponse<LoginResponse> loginUser(String username, String password) {
        return RalranoAuth.INSTANCE.loginUser(username, password);
    }

    public static void loginUserAsync(String username, String password, RalranoCallBack<LoginResponse> callBack) {
        RalranoAuth.INSTANCE.loginUserAsync(username, password, callBack);
    }

    public static RalranoResponse<LoginResponse> guestLogin() {
        return RalranoAuth.INSTANCE.guestLogin();
    }

    public static void guestLoginAsync(RalranoCallBack<LoginResponse> callBack) {
        RalranoAuth.INSTANCE.guestLoginAsync(callBack);
    }

    public static RalranoResponse<RalranoUser> completeGuestRegistration(GuestRegistrationParam params) {
        return RalranoAuth.INSTANCE.completeGuestRegistration(params);
    }

    public static void completeGuestRegistrationAsync(GuestRegistrationParam params, RalranoCallBack<RalranoUser> callBack) {
        RalranoAuth.INSTANCE.completeGuestRegistrationAsync(params, callBack);
    }

    /**
     * The body type is Void, so callers only use isSuccessful, code and message. The same holds
     * for forgotPassword.
     */
    public static RalranoResponse<Void> changePassword(String lastPassword, String newPassword) {
        return RalranoAuth.INSTANCE.changePassword(lastPassword, newPassword);
    }

    public static void changePasswordAsync(String lastPassword, String newPassword, RalranoCallBack<Void> callBack) {
        RalranoAuth.INSTANCE.changePasswordAsync(lastPassword, newPassword, callBack);
    }

    public static RalranoResponse<Void> forgotPassword(String email) {
        return RalranoAuth.INSTANCE.forgotPassword(email);
    }

    public static void forgotPasswordAsync(String email, RalranoCallBack<Void> callBack) {
        RalranoAuth.INSTANCE.forgotPasswordAsync(email, callBack);
    }

    public static RalranoResponse<RalranoUser> getUserById(String userId) {
        return RalranoAuth.INSTANCE.getUserById(userId);
    }

    public static void getUserByIdAsync(String userId, RalranoCallBack<RalranoUser> callBack) {
        RalranoAuth.INSTANCE.getUserByIdAsync(userId, callBack);
    }

    public static RalranoResponse<RalranoUser> getUserByUsername(String username) {
        return RalranoAuth.INSTANCE.getUserByUsername(username);
    }

    public static void getUserByUsernameAsync(String username, RalranoCallBack<RalranoUser> callBack) {
        RalranoAuth.INSTANCE.getUserByUsernameAsync(username, callBack);
    }

    public static RalranoResponse<RalranoUser> updateUser(Map<String, Object> newUserMap) {
        return RalranoAuth.INSTANCE.updateUser(newUserMap);
    }

    public static void updateUserAsync(Map<String, Object> newUserMap, RalranoCallBack<RalranoUser> callBack) {
        RalranoAuth.INSTANCE.updateUserAsync(newUserMap, callBack);
    }

    /**
     * Neither logout form returns a RalranoResponse or takes a callback, so no result reaches the
     * caller.
     */
    public static void logout() {
        RalranoAuth.INSTANCE.logout();
    }

    public static void logoutAsync() {
        RalranoAuth.INSTANCE.logoutAsync();
    }
}
