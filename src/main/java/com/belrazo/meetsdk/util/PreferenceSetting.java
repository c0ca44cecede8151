package com.belrazo.meetsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * String settings of the meeting SDK, kept in the app's SharedPreferences. init must be called
 * with a context of the app before the first read, write or delete.
 */
public class PreferenceSetting {
    private static final String PREFERENCE_NAME = "meetsdk_settings";
    private static PreferenceSetting instance = null;
    private static Context appContext;

    private PreferenceSetting() {
    }

    /**
     * Keeps the application context of the given one, so an activity is not held.
     */
    public static void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    public static PreferenceSetting getInstance() {
        if (instance == null) {
            instance = new PreferenceSetting();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String read(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void write(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void delete(String key) {
        preferences().edit().remove(key).apply();
    }
}
