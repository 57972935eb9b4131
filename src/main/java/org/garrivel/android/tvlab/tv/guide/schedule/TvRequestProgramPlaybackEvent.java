package org.garrivel.android.tvlab.tv.guide.schedule;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * Asks the guide to play the context's current program. The constructor with a program first
 * makes it the current program.
 */
public class TvRequestProgramPlaybackEvent {

    private TvGuideProgram program;
    private Integer position;
    private int totalPrograms;

    public TvRequestProgramPlaybackEvent(TvGuideContext tvGuideContext) {
        this.program = tvGuideContext.getCurrentProgram();
        this.position = tvGuideContext.getCurrentProgramPosition();
    }

    public TvRequestProgramPlaybackEvent(TvGuideContext tvGuideContext, TvGuideProgram program, Integer position,
            int totalPrograms) {
        this.program = program;
        this.position = position;
        this.totalPrograms = totalPrograms;
        tvGuideContext.setCurrentProgram(program, position, totalPrograms);
    }
}
