package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics), whose
 * service is not available here: what the app reports goes to the Android log.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /**
     * Only written to the Android log here, while the real Crashlytics reports it to its service
     * as a non-fatal crash.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
