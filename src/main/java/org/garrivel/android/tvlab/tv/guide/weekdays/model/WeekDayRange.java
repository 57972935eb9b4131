package org.garrivel.android.tvlab.tv.guide.weekdays.model;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * A range of days, both ends included.
 */
public class WeekDayRange {

    private final LocalDate firstDay;
    private final LocalDate lastDay;
    private final List<TvGuideWeekDay> weekDays = new ArrayList<>();

    public WeekDayRange(LocalDate firstDay, LocalDate lastDay) {
        this.firstDay = firstDay;
        this.lastDay = lastDay;
        for (LocalDate day = firstDay; !day.isAfter(lastDay); day = day.plusDays(1))
            weekDays.add(new TvGuideWeekDay(day));
    }

    public LocalDate getFirstDay() {
        return firstDay;
    }

    public LocalDate getLastDay() {
        return lastDay;
    }

    public List<TvGuideWeekDay> getWeekDays() {
        return weekDays;
    }

    public boolean contains(LocalDate day) {
        return day != null && !day.isBefore(firstDay) && !day.isAfter(lastDay);
    }

    /**
     * @return the position of the day in the range, or null outside it
     */
    public Integer getWeekDayPosition(LocalDate day) {
        return contains(day) ? Days.daysBetween(firstDay, day).getDays() : null;
    }

    /**
     * @return the week day of the date, or null outside the range
     */
    public TvGuideWeekDay findWeekDay(LocalDate day) {
        Integer position = getWeekDayPosition(day);
        return position != null ? weekDays.get(position) : null;
    }
}
