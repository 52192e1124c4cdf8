package com.ellalio.flashmobilecol.utils;

import android.util.Log;

/**
 * The app's log: every message goes to the error level under one tag.
 */
public class MFLog {

    private static final String TAG = "MiFlash";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
