/*
 * Counts the application's live activities. Registered as lifecycle callbacks, it adds one when an
 * activity is created and subtracts one when it is destroyed, and it ignores every other lifecycle
 * event.
 */
package org.garrivel.android.tvlab.app.autostart;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the activities of the application that are created and not yet destroyed.
 */
public class ActivityCreationMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Created minus destroyed activities since registration. For example, two creations and one
     * destruction give 1.
     */
    private int activityCounter = 0;

    public int getActivityCounter() {
        return activityCounter;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCounter++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Paired with the increment in onActivityCreated, so the count returns to its former value
        // once an activity has run its whole life.
        activityCounter--;
    }
}
