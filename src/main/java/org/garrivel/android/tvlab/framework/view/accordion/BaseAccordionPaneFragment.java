package org.garrivel.android.tvlab.framework.view.accordion;

import androidx.fragment.app.Fragment;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;

/**
 * Accordion pane fragment: keeps the navigation bus, the running animation course and the pane's
 * transition state, and starts the presenter (created by the subclass in onCreateView) each time
 * the fragment starts.
 */
public abstract class BaseAccordionPaneFragment<P extends MvpPresenter> extends Fragment implements AccordionPane {

    protected P presenter;
    protected RxEventBus accordionNavigationBus;
    protected PaneAnimationCourse animationCourse = PaneAnimationCourse.NONE;
    protected PaneTransitionState transitionState;

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void configureNavigation(RxEventBus navigationBus) {
        accordionNavigationBus = navigationBus;
    }

    @Override
    public void setInitialTransitionState(PaneTransitionState transitionState) {
        this.transitionState = transitionState;
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
        this.animationCourse = animationCourse;
    }

    @Override
    public void onAnimationUpdate(float fraction) {}

    /**
     * The finished course gives the new state: GROW ends FULL_SIZE, APPEAR and SHRINK end SHRUNK,
     * DISAPPEAR ends COLLAPSED. The course is then reset, so a repeated call changes nothing.
     */
    @Override
    public void onAnimationEnd() {
        if (animationCourse != null) {
            transitionState = animationCourse.endState(transitionState);
        }
        animationCourse = PaneAnimationCourse.NONE;
    }

    @Override
    public void onPlaybackForeground() {}

    @Override
    public void onPlaybackBackground() {}
}
