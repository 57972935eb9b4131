package org.garrivel.android.tvlab.tv.guide;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * Tells the guide panes that the shared TvGuideContext has changed and must be shown again. The
 * constructor with a program also makes it the context's current program before the event is
 * posted. Dirty data means the model itself was reloaded, so lists are rebuilt, not just updated.
 */
public class TvUpdateContextEvent {

    private final boolean dirtyData;

    public TvUpdateContextEvent() {
        this(false);
    }

    public TvUpdateContextEvent(boolean dirtyData) {
        this.dirtyData = dirtyData;
    }

    public TvUpdateContextEvent(TvGuideContext tvGuideContext, TvGuideProgram program,
                                Integer position, int totalPrograms) {
        this(false);
        tvGuideContext.setCurrentProgram(program, position, totalPrograms);
    }

    public boolean isDirtyData() {
        return dirtyData;
    }
}
