/*
 * Passes info messages to Android Log only while statusShow is true, which nothing here changes.
 */
package com.cylatra.tipapp.Util;

import android.util.Log;

/**
 * Helper for Log
 */
public class LogHelper {

    private static boolean statusShow  = true;


    public static  void i(String tag,String message){
        if(statusShow)
            Log.i(tag,message);
    }
}
