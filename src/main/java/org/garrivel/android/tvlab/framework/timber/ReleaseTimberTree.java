package org.garrivel.android.tvlab.framework.timber;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * Release logging: nothing goes to logcat. A message prefixed by the name of an active topic that
 * routes to Crashlytics is sent there (DEBUG and above); the first matching topic decides.
 */
public class ReleaseTimberTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        for (LogTopic topic : LogTopic.values()) {
            if (topic.isActive && message.startsWith(topic.name())) {
                if (topic.doCrashlytics && priority >= Log.DEBUG)
                    FirebaseCrashlytics.getInstance().log(String.format("%s/%s %s", priority, tag, message));
                break;
            }
        }
    }
}
