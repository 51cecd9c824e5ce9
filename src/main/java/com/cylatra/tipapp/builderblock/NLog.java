/*
 * Wraps android.util.Log so that every call is dropped unless setShowLog(true) has been called.
 * The flag is static and starts as false, so logging stays off for the whole process until it is
 * turned on.
 */
package com.cylatra.tipapp.builderblock;

import android.util.Log;

public class NLog {

    private static boolean showLog = false;

    public static void setShowLog(boolean showLog) {
        NLog.showLog = showLog;
    }

    public static void d(String tag, String message) {
        if (showLog) Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        if (showLog) Log.v(tag, message);
    }

    public static void i(String tag, String message) {
        if (showLog) Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        if (showLog) Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (showLog) Log.e(tag, message, throwable);
    }

    public static void w(String tag, String message) {
        if (showLog) Log.w(tag, message);
    }

}
