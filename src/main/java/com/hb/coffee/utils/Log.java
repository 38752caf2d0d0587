/*
 * Four static passthroughs, one per level (debug, error, info, verbose), each checking
 * BuildConfig.DEBUG on every call before handing tag and message on unchanged.
 */
package com.hb.coffee.utils;

/**
 * Wrapper around android.util.Log that only writes while BuildConfig.DEBUG is true.
 */
public class Log {

    /**
     * Arguments are still evaluated in release builds; only the platform write is skipped.
     */
    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.v(tag, msg);
        }
    }
}
