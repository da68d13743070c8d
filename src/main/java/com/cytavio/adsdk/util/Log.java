/*
 * Static wrappers over android.util.Log. printStackTrace logs the exception with its stack under
 * the fixed tag "adsdk".
 */
package com.cytavio.adsdk.util;

/**
 * SDK logging, forwarded to android.util.Log.
 */
public class Log {
    private static final String TAG = "adsdk";

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void printStackTrace(Exception e) {
        android.util.Log.e(TAG, e.toString(), e);
    }
}
