package org.garrivel.android.tvlab.tv.guide.schedule;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;

/**
 * Asks the week-day list to move to the next day. Unlike the other context events it does not
 * write the browsing date: the week-day selection that follows does, and would be suppressed if
 * the date were already set.
 */
public class TvNextDayRequestedEvent {

    private final TvGuideWeekDay weekDay;

    public TvNextDayRequestedEvent(TvGuideContext tvGuideContext, TvGuideWeekDay weekDay) {
        this.weekDay = weekDay;
    }

    public TvGuideWeekDay getWeekDay() {
        return weekDay;
    }
}
