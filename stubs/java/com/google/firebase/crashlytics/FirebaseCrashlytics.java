// Stand-in for Firebase Crashlytics' FirebaseCrashlytics: logs, exceptions and custom keys go to the
// Android log (tag "FirebaseCrashlytics"); nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
    }

    public void setCustomKey(String key, boolean value) {
        Log.i(TAG, "setCustomKey " + key + " = " + value);
    }
}
