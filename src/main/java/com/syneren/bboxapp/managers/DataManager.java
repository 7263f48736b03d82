/*
 * Static helpers that store and read int, long, String and boolean values by key in the app's
 * default SharedPreferences. Each save method opens an editor, puts one value and calls apply, so
 * the new value is visible in memory at once while the disk write happens in the background. Each
 * getter reads the same default preferences, so a value saved with any save method can be read
 * back with the getter of the same type and the same key.
 */
package com.syneren.bboxapp.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataManager {
    /**
     * Preference keys whose value equals the constant's own name; the TESTING_ set below uses
     * different keys, so values stored under both sets do not overwrite each other.
     */
    public static final String HESTIA = "HESTIA";
    public static final String CONDUIT = "CONDUIT";
    public static final String AMPHORA = "AMPHORA";

    public static final String TESTING_HESTIA = "TESTING_HESTIA";
    public static final String TESTING_CONDUIT = "TESTING_CONDUIT";
    public static final String TESTING_AMPHORA = "TESTING_AMPHORA";


    /**
     * Keys for user profile and sign-in values; they share one preferences file with every other
     * key, so they must stay distinct from the other constants.
     */
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String REMEMBER_ME = "REMEMBER_ME";
    public static final String PASSWORD = "PASSWORD";
    public static final String EMAIL = "EMAIL";
    public static final String SUB = "SUB";


    public static void saveIntPreference(String key, int value,
                                         Context context) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        prefs.putInt(key, value);
        prefs.apply();
    }

    /**
     * A missing key yields default_value; reading a key that holds a value of another type throws
     * ClassCastException, as SharedPreferences does.
     */
    public static int getIntPreference(String key, int default_value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, default_value);
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key cannot be told apart through this
     * overload.
     */
    public static int getIntPreference(String key, Context context) {
        return getIntPreference(key, 0, context);
    }

    public static long getLongPreference(String key, Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(key, 0);
    }
    public static long getLongPreference(String key, long default_value, Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(key, default_value);
    }
    public static void saveLongPreference(String key, long value,
                                          Context context) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        prefs.putLong(key, value);
        prefs.apply();
    }

    public static void saveStringPreference(String key, String value,
                                            Context context) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        prefs.putString(key, value);
        prefs.apply();
    }

    public static String getStringPreference(String key, String default_value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, default_value);
    }

    /**
     * A missing key reads as an empty string rather than null.
     */
    public static String getStringPreference(String key, Context context) {
        return getStringPreference(key,"",context);
    }



    public static void saveBooleanPreference(String key, boolean value,
                                             Context context) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(key, value);
        prefs.apply();
    }

    public static boolean getBooleanPreference(String key, boolean default_value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, default_value);
    }

    /**
     * Reads false when the key has never been saved.
     */
    public static boolean getBooleanPreference(String key, Context context) {
        return getBooleanPreference(key, false, context);
    }
}
