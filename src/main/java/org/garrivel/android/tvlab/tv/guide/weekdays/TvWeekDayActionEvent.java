/*
 * Carries the week day the user acted on.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;

public class TvWeekDayActionEvent {
    TvGuideWeekDay weekDay;

    public TvWeekDayActionEvent(final TvGuideContext tvGuideContext, final TvGuideWeekDay weekDay) {
        this.weekDay = weekDay;
        // Creating the event already moves the context's browsing date to that day, before any
        // subscriber receives it.
        tvGuideContext.setBrowsingDate(weekDay.getDate());
    }

    public TvGuideWeekDay getWeekDay() {
        return weekDay;
    }
}
