/*
 * Stand-in for Firebase Crashlytics com.google.firebase.crashlytics.FirebaseCrashlytics (crash
 * reporting to an outside service). Sends nothing: while collection is enabled, messages, the user
 * id and recorded exceptions go to the local log (tag "FirebaseCrashlytics").
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(@NonNull String identifier) {
        if (collectionEnabled) {
            Log.i(TAG, "user id: " + identifier);
        }
    }

    public void log(@NonNull String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public void recordException(@Nullable Throwable throwable) {
        if (collectionEnabled && throwable != null) {
            Log.w(TAG, "non-fatal exception", throwable);
        }
    }
}
