/*
 * Static facade over one private SharedPreferences file named after MainActivity's class.
 * Constructing it once fills the static sp, which every method then uses, so nothing may be read
 * or written before that. Writes use apply, so they show up in memory at once and reach disk in
 * the background.
 */
package com.eltato.realghostdetector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsWrapper {

    /**
     * Null until the first PrefsWrapper is constructed.
     */
    static SharedPreferences sp;

    /**
     * Any later construction opens the same file, so the data stays the same.
     */
    public PrefsWrapper(Activity activity) {
        sp = activity.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * apply returns without waiting for the disk write.
     */
    public static void putString(String key, String data) {
        SharedPreferences.Editor editor = sp.edit();

        // Storing string
        editor.putString(key, data);

        // commit changes
        editor.apply();
    }

    /**
     * Returns defaultVal when the key is absent.
     */
    public static String getString(String key, String defaultVal) {
        return sp.getString(key, defaultVal);
    }

    public static void putInt(String key, int data) {
        SharedPreferences.Editor editor = sp.edit();

        // Storing int
        editor.putInt(key, data);

        // commit changes
        editor.apply();
    }

    /**
     * As with every SharedPreferences getter, a key stored under another type throws
     * ClassCastException.
     */
    public static int getInt(String key, int defaultVal) {
        return sp.getInt(key, defaultVal);
    }

    public static void putFloat(String key, float data) {
        SharedPreferences.Editor editor = sp.edit();

        // Storing float
        editor.putFloat(key, data);

        // commit changes
        editor.apply();
    }

    public static float getFloat(String key, float defaultVal) {
        return sp.getFloat(key, defaultVal);
    }

    public static void putBoolean(String key, boolean data) {
        SharedPreferences.Editor editor = sp.edit();

        // Storing boolean
        editor.putBoolean(key, data);

        // commit changes
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        return sp.getBoolean(key, defaultVal);
    }

    /**
     * Lets callers tell an absent key apart from one that holds the default.
     */
    public static boolean contains(String key) {
        return sp.contains(key);
    }

}
