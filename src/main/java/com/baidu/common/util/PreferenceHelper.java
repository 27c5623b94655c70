/*
 * Reads and writes typed settings in one private SharedPreferences file. Every getInstance call
 * builds a fresh wrapper that keeps only the SharedPreferences object, so wrappers hold no state
 * of their own.
 */
package com.baidu.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.blabla.BlablaApp;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferenceHelper {

    private static final String PREF_NAME = "blabla_preferences";

    private final SharedPreferences mPreferences;

    private PreferenceHelper(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance() {
        return getInstance(BlablaApp.instance());
    }

    /**
     * A helper over the file of this context's application (the framework keeps one instance of it).
     */
    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // get right after already sees the value; putBoolean and putInt work the same way.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // A key stored under another type makes this throw ClassCastException; defValue only
        // covers a missing key.
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
