package org.garrivel.android.tvlab.framework.view.accordion;

/**
 * How a pane changes during a scene transition.
 */
public enum PaneAnimationCourse {
    NONE,
    /** from zero weight to a visible one */
    APPEAR,
    /** from a visible weight to zero */
    DISAPPEAR,
    GROW,
    SHRINK;

    /** The state a pane is in once this course has ended; NONE leaves it as it is. */
    public PaneTransitionState endState(PaneTransitionState current) {
        switch (this) {
            case GROW:
                return PaneTransitionState.FULL_SIZE;
            case APPEAR:
            case SHRINK:
                return PaneTransitionState.SHRUNK;
            case DISAPPEAR:
                return PaneTransitionState.COLLAPSED;
            default:
                return current;
        }
    }
}
