package com.ralrano.java.internal;

/**
 * The ids of the Ralrano services an app uses, filled by the caller before init.
 */
public class Config {
    public String RALRANO_AUTH_ID;
    public String RALRANO_AUTH_CLIENT_KEY;
    public String RALRANO_OBJECT_STORAGE_ID;
    public String RALRANO_GAME_ID;
    public String RALRANO_CLOUDCODE_ID;
    public String RALRANO_FILE_STORAGE_ID;
    public String RALRANO_CONNECTIVITY_ID;
}
