/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.evdazo.f3.android.util;

import android.util.Log;

/**
 * 日志输出
 * */
public class LogManager {

    private static final String TAG = "LogManager";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
