package com.telvevo.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holder of the default preferences file, the one the preference screens write.
 */
public class SettingsHelper {

    public SharedPreferences preferences;

    public SettingsHelper(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
