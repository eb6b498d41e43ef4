/*
 * Thin wrappers over android.util.Log with a fixed default tag.
 */
package com.tortalor.ebssign.util;

import android.util.Log;

/**
 * 日志封装
 */
public class HhxhLog {
    private static final String TAG = "HhxhLog";

    public static void i(String msg) {
        // String.valueOf turns a null message into "null", so Log never receives null.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
