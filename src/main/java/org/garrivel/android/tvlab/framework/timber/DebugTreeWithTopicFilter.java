/*
 * Routes Timber messages by their LogTopic prefix. The first active topic, in declaration order,
 * whose name begins the message decides whether the message goes to Crashlytics or to logcat.
 * Messages that match no active topic are dropped.
 */
package org.garrivel.android.tvlab.framework.timber;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class DebugTreeWithTopicFilter extends Timber.DebugTree {
    @Override protected void log(int priority, String tag, String message, Throwable t) {
        for(LogTopic topic : LogTopic.values()) {
            if (topic.isActive && message.startsWith(topic.name())) {
                // VERBOSE messages of a Crashlytics topic still go to logcat.
                if (topic.doCrashlytics && priority >= Log.DEBUG) {
                    FirebaseCrashlytics.getInstance().log(String.format("%s/%s %s", priority, tag, message));
                } else {
                    Log.println(priority, tag, message);
}
                break;
            }
        }
    }
}
