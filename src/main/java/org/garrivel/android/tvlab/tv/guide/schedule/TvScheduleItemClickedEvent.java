package org.garrivel.android.tvlab.tv.guide.schedule;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * A schedule row was clicked. Creating the event also makes the program the context's current
 * program.
 */
public class TvScheduleItemClickedEvent {

    private TvGuideProgram program;
    private Integer position;
    private int totalPrograms;

    public TvScheduleItemClickedEvent(TvGuideContext tvGuideContext, TvGuideProgram program, Integer position,
            int totalPrograms) {
        this.program = program;
        this.position = position;
        this.totalPrograms = totalPrograms;
        tvGuideContext.setCurrentProgram(program, position, totalPrograms);
    }
}
