/*
 * Writes SDK debug messages to logcat under one fixed tag.
 */
package com.pelvevo.sdk.debug;

import android.util.Log;

/**
 * sdk的调试日志
 */
public class debug {
    public static void out(String msg) {
        Log.d("pelvevo_sdk", msg);
    }
}
