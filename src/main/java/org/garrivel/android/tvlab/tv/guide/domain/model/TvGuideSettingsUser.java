/*
 * Holds per-user guide settings: the enabled subscriptions and the time-shift selection.
 * Subscriptions are stored in Hawk as an EnumSetCodec Integer code, while the time-shift set
 * restores and saves itself. restore rebuilds both parts, and save writes them back.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.orhanobut.hawk.Hawk;

import java.util.EnumSet;

import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.framework.utils.EnumSetCodec;

public class TvGuideSettingsUser {
    /**
     * The canonical class name plus "$" namespaces this class's Hawk keys.
     */
    private static final String STORAGE_KEY_PREFIX = TvGuideSettingsUser.class
            .getCanonicalName() + "$";

    private static final String STORAGE_KEY_SUBSCRIPTIONS_ENABLED = "STORAGE_KEY_SUBSCRIPTIONS_ENABLED";

    private EnumSet<UserService.Subscription> subscriptions;
    private TvTimeShiftSet timeShiftSet;

    public TvGuideSettingsUser() {}

    public TvGuideSettingsUser(
            EnumSet<UserService.Subscription> subscriptions,
            TvTimeShiftSet timeShiftSet) {

        set(subscriptions, timeShiftSet);
    }

    public void set(EnumSet<UserService.Subscription> subscriptions,
                    TvTimeShiftSet timeShiftSet) {

        // A null set becomes an empty one, so getSubscriptions and save never see null after
        // construction through set().
        this.subscriptions = subscriptions != null ? subscriptions :
                EnumSet.noneOf(UserService.Subscription.class);
        this.timeShiftSet = timeShiftSet;
    }

    public TvTimeShiftSet getTimeShiftSet() {
        return timeShiftSet;
    }

    public void setTimeShiftSet(TvTimeShiftSet timeShiftSet) {
        this.timeShiftSet = timeShiftSet;
    }

    /**
     * Requires a non-null time-shift set.
     */
    public int getSelectedTimeShiftHours() {
        return timeShiftSet.getSelectedTimeShiftHours();
    }

    public long getSelectedTimeShiftMillis() {
        // The long literals keep the product in long arithmetic. For example, 3 hours gives
        // 10,800,000 ms.
        return timeShiftSet.getSelectedTimeShiftHours() * 3600L * 1000L;
    }

    /**
     * A missing subscription code yields an empty set. The time-shift part comes from its own
     * restore.
     */
    public static TvGuideSettingsUser restore() {
        Integer subscriptionsSetCode = (Integer) Hawk.get(
                STORAGE_KEY_PREFIX + STORAGE_KEY_SUBSCRIPTIONS_ENABLED);

        EnumSet<UserService.Subscription> subscriptions = subscriptionsSetCode != null ?
                EnumSetCodec.decode(subscriptionsSetCode, UserService.Subscription.class) :
                EnumSet.noneOf(UserService.Subscription.class);

        return new TvGuideSettingsUser(
                subscriptions,
                TvTimeShiftSet.restore()
        );
    }

    /**
     * Subscriptions are written as an Integer code, matching the cast in restore. The time-shift
     * set is saved only when present.
     */
    public void save() {
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SUBSCRIPTIONS_ENABLED,
                EnumSetCodec.encode(subscriptions));
        if (timeShiftSet != null) timeShiftSet.save();
    }

    public EnumSet<UserService.Subscription> getSubscriptions() {
        return subscriptions;
    }
}
