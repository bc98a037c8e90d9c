package com.TelnoFen.node.log;

import android.util.Log;

/**
 * Logs any object through String.valueOf under one tag.
 */
public class AppLog {

    static final String TAG = "Node";

    public static void e(Object o) {
        Log.e(TAG, String.valueOf(o));
    }

    public static void w(Object o) {
        Log.w(TAG, String.valueOf(o));
    }
}
