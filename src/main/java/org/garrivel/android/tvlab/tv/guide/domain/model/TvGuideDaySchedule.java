package org.garrivel.android.tvlab.tv.guide.domain.model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The programs of one channel for one day, in time order.
 */
public class TvGuideDaySchedule {

    private final long channelId;
    private final LocalDate date;
    private final int timeShiftHours;
    private final List<TvGuideProgram> items;

    /**
     * @param timeShiftHours the program times are compared with the clock moved back by this shift
     * @param items          the programs; null gives an empty schedule
     */
    public TvGuideDaySchedule(long channelId, LocalDate date, int timeShiftHours, List<TvGuideProgram> items) {
        this.channelId = channelId;
        this.date = date;
        this.timeShiftHours = timeShiftHours;
        this.items = items != null ? items : new ArrayList<>();
    }

    public Long getChannelId() {
        return channelId;
    }

    public LocalDate getDate() {
        return date;
    }

    public List<TvGuideProgram> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    private long now() {
        return System.currentTimeMillis() - timeShiftHours * 3600000L;
    }

    /**
     * @return the program on the air now, or null
     */
    public TvGuideProgram getCurrentProgram() {
        return getProgramAtMillis(now());
    }

    /**
     * @return the last program that has already started, or the first one when none has
     */
    public TvGuideProgram getLastProgram() {
        final long now = now();
        TvGuideProgram last = null;
        for (TvGuideProgram program : items)
            if (program.getTime() != null && program.getTime().getStartUnixTimeMillis() <= now)
                last = program;
        return last != null ? last : getFirstProgramItem();
    }

    public TvGuideProgram getFirstProgramItem() {
        return items.isEmpty() ? null : items.get(0);
    }

    public TvGuideProgram getLastProgramItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * @return the position of the program in the schedule, or null when it is not there
     */
    public Integer getProgramPosition(TvGuideProgram program) {
        if (program == null)
            return null;
        for (int i = 0; i < items.size(); i++)
            if (program.equals(items.get(i)))
                return i;
        return null;
    }

    public TvGuideProgram getProgramAtPosition(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public TvGuideProgram getProgramAtTime(LocalDateTime dateTime) {
        return getProgramAtMillis(dateTime.toDate().getTime());
    }

    private TvGuideProgram getProgramAtMillis(long millis) {
        for (TvGuideProgram program : items)
            if (program.getTime() != null
                    && program.getTime().getStartUnixTimeMillis() <= millis
                    && millis < program.getTime().getEndUnixTimeMillis())
                return program;
        return null;
    }
}
