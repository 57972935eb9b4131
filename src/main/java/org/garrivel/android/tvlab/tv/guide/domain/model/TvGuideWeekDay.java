package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.text.format.DateFormat;

import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * A day of the browsable TV program range.
 */
public class TvGuideWeekDay {

    private final LocalDate date;

    public TvGuideWeekDay(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }

    /**
     * Returns "dd/mm", as TvProgramTimeInterval does for program days.
     */
    public String getMonthDayString() {
        return String.format(Locale.getDefault(), "%02d/%02d", date.getDayOfMonth(), date.getMonthOfYear());
    }

    /**
     * Full weekday name from the default locale.
     */
    public String getWeekDayString() {
        return DateFormat.format("EEEE", date.toDate()).toString();
    }
}
