/*
 * Lists the log topics, each with two switches: whether its messages are logged at all, and
 * whether they go to Crashlytics instead of logcat. DebugTreeWithTopicFilter, in the same package,
 * reads both fields directly.
 */
package org.garrivel.android.tvlab.framework.timber;

public enum LogTopic {
    CRITICAL    (true,  true ),
    WARNING     (true,  false ),
    KEY_EVENT   (false, false),
    SCROLL      (false, false),
    PLAY        (true,  true ),
    LIVE        (true, false),
    TIMER       (false,  false ),
    SEEK        (true,  true ),
    SEARCH      (false,  false ),
    RX_BUS      (false,  false ),
    CURRENT     (true,  false ),
    AUTOSTART   (false,  false ),
    VOD_CURSOR  (false, false);

    boolean isActive;
    boolean doCrashlytics;

    LogTopic(boolean isActive, boolean doCrashlytics) {
        this.isActive = isActive;
        this.doCrashlytics = doCrashlytics;
    }

    public boolean isActive() {return isActive;}
    public boolean doCrashlytics() {return doCrashlytics;}

    /**
     * Passing a topic as the first %s argument puts, for example, "PLAY##" at the start of the
     * message, and the filter's startsWith check on the name matches that.
     */
    @Override public String toString() { return String.format("%s##", name());}
}
