package org.garrivel.android.tvlab.tv.guide.playback;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * Request to launch the playback of a certain program
 */
public class TvProgramPlaybackEvent {

    private TvGuideProgram program;
    private int selectListPosition;
    /**
     * Stays 0 when the first constructor is used, meaning playback from the start.
     */
    private long initialSeekPosition;
    private int totalPrograms;


    /**
     *  Construct the event to play a program from the initial position
     */
    public TvProgramPlaybackEvent(TvGuideContext tvGuideContext, TvGuideProgram program, int position, int totalPrograms) {
        this.program = program;
        this.selectListPosition = position;
        this.totalPrograms = totalPrograms;
        tvGuideContext.setCurrentProgram(program, position, 0L, totalPrograms);
    }

    /**
     *  Construct the event to play a program from a specific position
     */
    public TvProgramPlaybackEvent(TvGuideContext tvGuideContext, TvGuideProgram program, int position, long initialSeekPosition, int totalPrograms) {
        this.program = program;
        this.selectListPosition = position;
        this.initialSeekPosition = initialSeekPosition;
        this.totalPrograms = totalPrograms;
        tvGuideContext.setCurrentProgram(program, position, initialSeekPosition, totalPrograms);
    }

    public TvGuideProgram getSelectProgram() {
        return program;
    }

    public int getSelectListPosition() {
        return selectListPosition;
    }

    public long getInitialSeekPosition() {
        return initialSeekPosition;
    }

    public int getTotalPrograms() {
        return totalPrograms;
    }
}
