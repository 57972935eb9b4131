package org.garrivel.android.tvlab.framework.view.accordion;

/**
 * Size of a pane in the current scene.
 */
public enum PaneTransitionState {
    /** not shown (zero weight) */
    COLLAPSED,
    /** shown narrower than its largest size */
    SHRUNK,
    FULL_SIZE
}
