package org.garrivel.android.tvlab.tv.guide.weekdays;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;

/**
 * A week day was selected. Creating this event also moves the context's browsing date to that
 * day, before the event is posted, as TvWeekDayActionEvent does.
 */
public class TvWeekDaySelectedEvent {
    private final TvGuideWeekDay weekDay;
    private final boolean selectedByScrollingDays;

    public TvWeekDaySelectedEvent(final TvGuideContext tvGuideContext, final TvGuideWeekDay weekDay,
                                  boolean selectedByScrollingDays) {
        this.weekDay = weekDay;
        this.selectedByScrollingDays = selectedByScrollingDays;
        tvGuideContext.setBrowsingDate(weekDay.getDate());
    }

    public TvGuideWeekDay getWeekDay() {
        return weekDay;
    }

    public boolean isSelectedByScrollingDays() {
        return selectedByScrollingDays;
    }
}
