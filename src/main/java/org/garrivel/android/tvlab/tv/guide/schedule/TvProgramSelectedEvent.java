package org.garrivel.android.tvlab.tv.guide.schedule;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * The schedule cursor moved to a program. Creating the event also makes it the context's current
 * program, which the program pane and the playback then read.
 */
public class TvProgramSelectedEvent {

    private TvGuideProgram program;
    private Integer position;
    private int totalPrograms;

    public TvProgramSelectedEvent(TvGuideContext tvGuideContext, TvGuideProgram program, Integer position,
            int totalPrograms) {
        this.program = program;
        this.position = position;
        this.totalPrograms = totalPrograms;
        tvGuideContext.setCurrentProgram(program, position, totalPrograms);
    }

    public TvGuideProgram getSelectProgram() {
        return program;
    }
}
