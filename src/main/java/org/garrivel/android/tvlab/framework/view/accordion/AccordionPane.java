package org.garrivel.android.tvlab.framework.view.accordion;

import android.view.KeyEvent;

import org.garrivel.android.tvlab.framework.rx.RxEventBus;

/**
 * A pane of the accordion (or its background fragment): it is told about navigation, scene
 * animations, focus, keys and whether playback is in the foreground.
 */
public interface AccordionPane {

    /** Called before the pane's view is created, with the bus shared by all panes. */
    void configureNavigation(RxEventBus navigationBus);

    void setInitialTransitionState(PaneTransitionState transitionState);

    void onAnimationStart(PaneAnimationCourse animationCourse);

    /** @param fraction animation progress, 0..1 */
    void onAnimationUpdate(float fraction);

    void onAnimationEnd();

    void onFocusReceived();

    void onFocusReleased();

    /** @return true when the pane consumed the key */
    boolean handleKeyPress(int keyCode, KeyEvent event);

    /** @return true when the pane acted on the long press */
    boolean handleKeyLongPress(int keyCode, KeyEvent event);

    void onPlaybackForeground();

    void onPlaybackBackground();
}
