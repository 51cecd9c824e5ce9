/*
 * Small static helpers: one builds a growable list from varargs, and two read values from the
 * app's default shared preferences.
 */
package com.cylatra.tipapp.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * Copies the values into a new ArrayList, so the result can grow or shrink; passing no values
     * gives an empty list.
     */
    public static <T> List<T> asMutableList(T... values) {
        final ArrayList<T> list = new ArrayList<>();
        Collections.addAll(list, values);
        return list;
    }

    static String getStringPref(Context context, String value, String defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(value, defaultValue);
    }

    public static Boolean getBooleanPref(Context context, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The parameter is the preference key; a key that was never written reads as false.
        return sharedPref.getBoolean(value, false);
    }
}
