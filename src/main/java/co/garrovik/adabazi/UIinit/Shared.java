/*
 * Keeps a single SharedPreferences, named after the app's package, in a static field that init
 * sets. Both read and write use that field, so init must run first, as HomeActivity does;
 * otherwise they throw NullPointerException.
 */
package co.garrovik.adabazi.UIinit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own values, kept as strings in its SharedPreferences.
 */
public class Shared {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void write(String key, String value) {
        // commit writes synchronously, and its boolean result is ignored.
        preferences.edit().putString(key, value).commit();
    }
}
