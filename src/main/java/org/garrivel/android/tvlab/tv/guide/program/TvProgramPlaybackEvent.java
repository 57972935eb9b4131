package org.garrivel.android.tvlab.tv.guide.program;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * The guide's request to play a program, posted by TvGuidePresenter. It is the playback event
 * itself: EventBus delivers it to every subscriber of
 * {@link org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent}. The list position
 * and total are those of the program in the context's current schedule; a program not found
 * there (e.g. a channel's live program before its schedule arrives) gets -1 and 0, meaning no
 * list selection.
 */
public class TvProgramPlaybackEvent
        extends org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent {

    public TvProgramPlaybackEvent(TvGuideContext tvGuideContext, TvGuideProgram program) {
        super(tvGuideContext, program,
                positionIn(tvGuideContext.getCurrentSchedule(), program),
                totalIn(tvGuideContext.getCurrentSchedule(), program));
    }

    private static int positionIn(TvGuideDaySchedule schedule, TvGuideProgram program) {
        Integer position = (schedule != null && program != null) ? schedule.getProgramPosition(program) : null;
        return position != null ? position : -1;
    }

    private static int totalIn(TvGuideDaySchedule schedule, TvGuideProgram program) {
        return positionIn(schedule, program) >= 0 ? schedule.getItems().size() : 0;
    }
}
