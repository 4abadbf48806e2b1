/*
 * Writes debug and info messages to the Android log under one tag, logging null as "null".
 */
package com.zalvania.sdk.utils;

import android.util.Log;

public class L {

    private static final String TAG = "ZalvaNiaSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
