/*
 * Sends each log message at verbose, info, debug or error level to the Android log under one
 * shared tag.
 */
package com.bytedance.ugc.nlerecorder.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "Recorder-Same";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
