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
    SHRINK
}
