/*
 * Wraps one private SharedPreferences file and writes every value with apply, which returns at
 * once and saves in the background; reads on the same file still see the new value immediately.
 * Besides the typed save and get pairs, it keeps a running byte total under "size" and the account
 * fields under "email" and "plus".
 */
package com.telvevo.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. The one-argument form opens the default file
 * (com.telvevo.app_preferences) that the preference screens write; it also keeps the cleaned
 * total, the account e-mail and the Plus flag the server answered.
 */
public class SPUtils {

    private SharedPreferences sp;

    public SPUtils(Context context) {
        // The package name plus "_preferences" is the name Android's PreferenceManager gives to
        // the default preferences, so both read and write the same file.
        this(context, context.getPackageName() + "_preferences");
    }

    public SPUtils(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void save(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public long getSize() {
        // "size" is stored as a long, while save(String, int) writes ints. Reading this key with
        // getInt would throw ClassCastException.
        return sp.getLong("size", 0);
    }

    public void addSize(long size) {
        // Reads the stored total, adds to it and writes it back. For example, with 1000 stored,
        // addSize(500) leaves 1500.
        sp.edit().putLong("size", getSize() + size).apply();
    }

    public void resetSize() {
        sp.edit().putLong("size", 0).apply();
    }

    public String getEmail() {
        return sp.getString("email", "");
    }

    public void setEmail(String email) {
        sp.edit().putString("email", email).apply();
    }

    public boolean getPlus() {
        return sp.getBoolean("plus", false);
    }

    public void setPlus(boolean plus) {
        sp.edit().putBoolean("plus", plus).apply();
    }
}
