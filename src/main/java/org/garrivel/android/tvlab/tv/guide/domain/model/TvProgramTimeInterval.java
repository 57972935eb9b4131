/*
 * Represents a program's start and end as epoch milliseconds and turns them into progress,
 * position relative to now, and display strings. The constructor fixes two Calendar snapshots in
 * the default time zone. The string and weekday methods read those snapshots, while progress,
 * disposition, duration and the second/millisecond getters read the raw millisecond fields. The
 * setters change only the raw fields, so the two groups of methods can disagree after a setter
 * call.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class TvProgramTimeInterval {

    private long startUnixTimeMillis = 0;
    private long endUnixTimeMillis = 0;

    private Calendar startCalendar;
    private Calendar endCalendar;

    public TvProgramTimeInterval(long startUnixTimeMillis, long endUnixTimeMillis, boolean... startInSeconds) {
        this.startUnixTimeMillis = startUnixTimeMillis;
        this.endUnixTimeMillis = endUnixTimeMillis;

        // The optional flag marks both bounds as seconds: with (3600, 7200, true) the fields
        // become 3,600,000 and 7,200,000 ms.
        if (startInSeconds.length > 0 && startInSeconds[0]) {
            // If StartUnixTimeMillis is given in seconds...
            this.startUnixTimeMillis = 1000 * startUnixTimeMillis;
            this.endUnixTimeMillis = 1000 * endUnixTimeMillis;
        }

        // Snapshots are taken after any seconds conversion, so they match the final millisecond
        // values.
        this.startCalendar = this.getStartCalendar();
        this.endCalendar = this.getEndCalendar();
    }

    // STARTS

    public void setStartUnixTimeMillis(long startUnixTimeMillis) {
        // Only the raw value changes; startCalendar keeps the constructor's time, so
        // getStartTimeString still shows the old start.
        this.startUnixTimeMillis = startUnixTimeMillis;
    }

    public long getStartUnixTimeMillis() {
        return this.startUnixTimeMillis;
    }

    public long getStartUnixTimeSeconds() {
        return this.startUnixTimeMillis / 1000;
    }

    public Calendar getStartCalendar() {
        // Each call builds a fresh Calendar in the default time zone, so callers may change it
        // without affecting the stored snapshot.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(this.startUnixTimeMillis);

        return startCalendar;
    }


    // ENDs

    public void setEndUnixTimeMillis(long endUnixTimeMillis) {
        this.endUnixTimeMillis = endUnixTimeMillis;
    }

    public long getEndUnixTimeMillis() {
        return this.endUnixTimeMillis;
    }

    public long getEndUnixTimeSeconds() {
        return this.endUnixTimeMillis / 1000;
    }

    public Calendar getEndCalendar() {
        final Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(this.endUnixTimeMillis);

        return endCalendar;
    }


    /**
     * Calculates percentage of a program, played as of now
     * @return integer percentage value
     */
    public int getProgressPercent() {
        final long nowUnixTimeMillis = System.currentTimeMillis();

        // The two bounds checks come before the division, so start == end never reaches it: now is
        // then either at or before start (0) or at or after end (100).
        if (nowUnixTimeMillis <= startUnixTimeMillis) {
            return 0;
        }
        else if (nowUnixTimeMillis >= endUnixTimeMillis) {
            return 100;
        }

        // Example: start 1,000,000, end 4,600,000, now 2,800,000 gives 1,800,000 * 100 / 3,600,000
        // = 50.
        return Math.round((nowUnixTimeMillis - startUnixTimeMillis) * 100.0F / (endUnixTimeMillis - startUnixTimeMillis));
    }

    public String getShortTimeString() {
        // Unset (zero) or zero-length intervals produce an empty string instead of "00:00"-style
        // output.
        if (startUnixTimeMillis == 0 || endUnixTimeMillis == 0 || startUnixTimeMillis == endUnixTimeMillis) {
            return "";
        }
        if (startUnixTimeMillis != endUnixTimeMillis) {
            return String.format(Locale.getDefault(), "%02d:%02d - %02d:%02d",
                    startCalendar.get(Calendar.HOUR_OF_DAY),
                    startCalendar.get(Calendar.MINUTE),
                    endCalendar.get(Calendar.HOUR_OF_DAY),
                    endCalendar.get(Calendar.MINUTE)
            );
        }
        else {
            return String.format(Locale.getDefault(), "%02d:%02d",
                    startCalendar.get(Calendar.HOUR_OF_DAY),
                    startCalendar.get(Calendar.MINUTE)
            );
        }
    }

    // Returns formatted String of interval: medium start date, then "HH:mm - HH:mm"
    public String getDateTimeString(Context context) {
        if (startUnixTimeMillis == 0 || endUnixTimeMillis == 0 || startUnixTimeMillis == endUnixTimeMillis) return "";
        // The medium date format follows the device's locale and date settings, so only the time
        // part has a fixed layout.
        java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);

        return String.format(Locale.getDefault(), "%s, %02d:%02d - %02d:%02d",
                dateFormat.format(this.startCalendar.getTime()),
                this.startCalendar.get(Calendar.HOUR_OF_DAY),
                this.startCalendar.get(Calendar.MINUTE),
                this.endCalendar.get(Calendar.HOUR_OF_DAY),
                this.endCalendar.get(Calendar.MINUTE)
        );
    }

    /**
     * Returns "dd/mm" string, representing day and month at start of the program
     *
     * @return Formatted string representing day and month at start of the program
     */
    public String getMonthDayAtStartString() {
        // Calendar.MONTH counts from 0, hence the +1: January is printed as 01.
        return String.format(Locale.getDefault(), "%02d/%02d", startCalendar.get(Calendar.DAY_OF_MONTH), startCalendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Returns "dd/mm" string, representing day and month at end of the program
     *
     * @return Formatted string representing day and month at end of the program
     */
    public String getMonthDayAtEndString() {
        return String.format(Locale.getDefault(), "%02d/%02d", endCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.MONTH) + 1);
    }

    public String getWeekDayAtStartString() {
        // "EEEE" gives the full weekday name in the default locale, taken from the start snapshot.
        return DateFormat.format("EEEE", this.startCalendar.getTime()).toString();
    }

    public String getWeekDayAtEndString() {
        return DateFormat.format("EEEE", this.endCalendar.getTime()).toString();
    }

    // Returns week day as int [1-7]
    public int getWeekDayAtStart() { return this.startCalendar.get(Calendar.DAY_OF_WEEK); }

    // Returns week day as int [1-7]
    public int getWeekDayAtEnd() { return this.endCalendar.get(Calendar.DAY_OF_WEEK); }

    // Returns formatted String with the start month written twice, "MM/MM"
    public String getMonthAtStartString() {
        return String.format(Locale.getDefault(), "%02d/%02d", this.startCalendar.get(Calendar.MONTH) + 1, this.startCalendar.get(Calendar.MONTH) + 1 );
    }

    // Returns formatted String with the end month written twice, "MM/MM"
    public String getMonthAtEndString() {
        return String.format(Locale.getDefault(), "%02d/%02d", this.endCalendar.get(Calendar.MONTH) + 1, this.endCalendar.get(Calendar.MONTH) + 1);
    }

    public String getStartTimeString() {
        return String.format(Locale.getDefault(), "%02d:%02d", this.startCalendar.get(Calendar.HOUR_OF_DAY), this.startCalendar.get(Calendar.MINUTE));
    }

    public String getEndTimeString() {
        return String.format(Locale.getDefault(), "%02d:%02d", this.endCalendar.get(Calendar.HOUR_OF_DAY), this.endCalendar.get(Calendar.MINUTE));
    }

    public boolean isCurrent() {
      long now = System.currentTimeMillis();
      // Both ends are inclusive, so the exact start and end instants count as current, as in
      // getDisposition.
      return (now >= startUnixTimeMillis && now <= endUnixTimeMillis);
    }

    /**
     * Returns disposition of a program
     * @return integer: -1 = future, 0 = current, 1 = past
     */
    public int getDisposition() {
        final long nowUnixTimeMillis = System.currentTimeMillis();
        // Comparisons are strict, so at exactly start or end the result is 0 (current).
        if (nowUnixTimeMillis < startUnixTimeMillis) return -1; // Future
        if (nowUnixTimeMillis > endUnixTimeMillis) return 1; // Past
        return 0; // Current
    }

    public int minuteOfDay(Calendar calendar) {
        // Works on any Calendar passed in, not the stored snapshots: 14:30 gives 14 * 60 + 30 =
        // 870.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public int getDurationMillis() {
        // The long difference is cast to int, so the result is meaningful only for spans under
        // Integer.MAX_VALUE ms, about 24.8 days.
        return (int) (this.endUnixTimeMillis - this.startUnixTimeMillis);
    }
}
