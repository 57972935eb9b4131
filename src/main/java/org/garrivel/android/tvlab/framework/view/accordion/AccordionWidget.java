/*
 * Drives a row of fragment panes sized by LinearLayout weights, where each pane index owns a scene
 * (a list of per-pane weights) and moving focus means blending every pane's weight from one scene
 * to another. configure builds or restores the panes, the scenes and a background fragment, then
 * key events, bus requests and overlay gestures all feed the focus methods. Discrete moves run
 * animateStateTransition, which tweens weights over 500 ms, pulses the target pane and gives it
 * focus when the pulse ends. Drags set weights directly through scrollSceneBy and are completed by
 * flingScene or finalizeSceneScrolling. mCurrentFocus is the shared index into the pane, view and
 * scene lists, and the background takes focus by hiding the whole overlay rather than through a
 * scene.
 */
package org.garrivel.android.tvlab.framework.view.accordion;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;

/**
 * Set as the gesture overlay's listener, it receives scroll and fling callbacks, and reports menu
 * openings and focus changes through its own Listener.
 */
public class AccordionWidget implements AccordionGestureOverlay.Listener {

    private static final String TAG = AccordionWidget.class.getSimpleName();

    /**
     * Passed to Utils.getDisplayWidthPx together with the context; the result becomes the divisor
     * that turns drag distance into scene progress.
     */
    private static final int DEFAULT_DISPLAY_WIDTH = 1080;
    /**
     * Width in dp of the left-edge strip where any touch opens the left menu instead of reaching
     * the panes.
     */
    private static final int MENU_TOUCH_AREA_WIDTH_DP = 20;

    /**
     * Display width in pixels, used only in scrollSceneBy, where a drag of a third of this width
     * moves one full scene.
     */
    private final int mWindowWidthPx;


    private final AccordionGestureOverlay mRootView;
    private final RxEventBus mPaneNavigationBus;
    /**
     * Pane fragments in configuration order; index i here matches index i in mPaneViews, in
     * mAccordionScenes and in every scene's weight list.
     */
    private List<AccordionPane> mPaneFragments = new ArrayList<>();
    /**
     * Dock views whose weights are animated; each must carry LinearLayout.LayoutParams or the
     * casts throughout fail.
     */
    private List<ViewGroup> mPaneViews = new ArrayList<>();
    /**
     * Fragment behind the panes; it is offered key events before any pane and gets focus while the
     * overlay is hidden.
     */
    private AccordionPane mBackgroundFragment;
    // scene is always respective to panes - one weight value per pane
    private final List<AccordionScene> mAccordionScenes = new ArrayList<>();
    /**
     * Index of the pane that owns focus; it also picks which scene counts as the current layout
     * when a drag starts.
     */
    private int mCurrentFocus = 0;
    /**
     * Set when a touch or drag opens the left menu, so later drag steps in the same touch don't
     * open it again; a touch outside the edge strip clears it.
     */
    private boolean mIsLeftMenuOpen = false;
    private Listener mListener;
    /**
     * Pane indices whose own action bar handles the menu key, so the widget swallows that key for
     * them.
     */
    private Set<Integer> mPanesWithCustomMenus = new HashSet<>();
    /**
     * True from the moment a pane or the background accepts a long press until the key is
     * released, so the remaining DOWN repeats and the UP don't act as clicks.
     */
    private boolean mLongPressEventFired = false;

    /**
     * Registers itself as the overlay's listener before configure runs, and subscribes to the bus
     * only afterwards, so requests arriving through it see the configured lists. A failed
     * configure ends construction with an AssertionError.
     */
    public AccordionWidget(AccordionGestureOverlay rootView, FragmentManager manager,
                           AccordionConfiguration configuration, RxEventBus navigationBus,
                           AccordionWidget.Listener listener) {
        mRootView = rootView;
        mPaneNavigationBus = navigationBus;
        mListener = listener;
        mRootView.setListener(this);
        if (!configure(configuration, manager)) {
            // TODO: handle error
            throw new AssertionError();
        }
        navigationBus.subscribe(AccordionRequest.class, this::onAccordionRequest);
        // Read after configure, which doesn't need it; only scrollSceneBy divides by it.
        mWindowWidthPx = Utils.getDisplayWidthPx(rootView.getContext(), DEFAULT_DISPLAY_WIDTH);
    }

    /**
     * Maps each bus request kind onto one of the focus methods; kinds not listed are ignored.
     */
    private void onAccordionRequest(AccordionRequest request) {
        switch (request.getKind()) {

            case MOVE_FOCUS_TO_BACKGROUND:
                moveFocusToBackgroundFragment();
                break;

            case MOVE_FOCUS_TO_PANE:
                moveFocusToFragment(request.getTargetPane());
                break;

            case RETURN_FOCUS_FROM_BACKGROUND_TO_PANE:
                returnFocusFromBackgroundToFragment(request.getTargetPane());
                break;

            case RETURN_FOCUS_FROM_BACKGROUND:
                returnFocusFromBackgroundFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Builds or restores the pane fragments and the background, makes one scene per pane from the
     * weight matrix and applies the initial focus scene. Returns false if a fragment can't be
     * created or found, leaving the lists filled only up to that pane.
     */
    private boolean configure(AccordionConfiguration configuration, FragmentManager manager) {
        int numPanes = configuration.paneFragmentClasses.length;
        // An empty FragmentManager means nothing survived from a previous instance; decided once,
        // so the panes and the background take the same branch.
        boolean firstRun = manager.getFragments().isEmpty();

        // panes
        for (int i = 0; i < numPanes; i++) {
            Fragment fragment;

            if (firstRun) {

                // first launch - (re)create panes
                try {
                    // Needs a public no-argument constructor; a reflection failure or a failed
                    // cast lands in the catch and aborts configure.
                    fragment = (Fragment) configuration.paneFragmentClasses[i].newInstance();
                    // Each fragment is tagged with its class's simple name, the key the restore
                    // branch looks it up by. The commit runs later, so the instance from
                    // newInstance is kept rather than looked up.
                    manager.beginTransaction()
                            .replace(configuration.paneFragmentDockViews[i].getId(), fragment,
                                    configuration.paneFragmentClasses[i].getSimpleName())
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    Log.e(TAG, "configure: ", e);
                    return false;
                }

            } else {

                // configuration change (e.g. orientation loop) - restore panes from FragmentManager
                fragment = manager.findFragmentByTag(configuration.paneFragmentClasses[i].getSimpleName());
            }

            // findFragmentByTag returns null when no fragment carries the tag, and that aborts
            // configure.
            if (fragment == null) {
                return false;
            }

            // Every pane class must implement AccordionPane; configureNavigation hands it the same
            // bus this widget listens on.
            AccordionPane pane = (AccordionPane) fragment;
            pane.configureNavigation(mPaneNavigationBus);
            mPaneFragments.add(pane);
            mPaneViews.add(configuration.paneFragmentDockViews[i]);
        }


        // animations
        for (int i = 0; i < numPanes; i++) {
            // Row i of scenePaneWeights becomes scene i, the layout when pane i is focused, and
            // entry j of that row is pane j's weight, so the matrix must be at least numPanes by
            // numPanes.
            List<Integer> weights = new ArrayList<>();
            for (int j = 0; j < numPanes; j++) {
                weights.add(configuration.scenePaneWeights[i][j]);
            }
            AccordionScene scene = new AccordionScene(i, weights);
            mAccordionScenes.add(scene);
        }


        // playback fragment
        if (firstRun) {

            // first launch - (re)create playback fragment (as Accordion Pane)
            try {
                // Same reflection and tagging scheme as the panes, under the background class's
                // simple name.
                mBackgroundFragment = (AccordionPane) configuration.backgroundFragmentClass.newInstance();
                manager.beginTransaction()
                        .replace(configuration.backgroundFragmentDockView.getId(), (Fragment) mBackgroundFragment,
                                configuration.backgroundFragmentClass.getSimpleName())
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e(TAG, "configure: ", e);
                return false;
            }

        } else {

            // configuration change (e.g. orientation loop) - restore playback fragment from FragmentManager
            mBackgroundFragment = (AccordionPane) manager.findFragmentByTag(configuration.backgroundFragmentClass.getSimpleName());
        }
        mBackgroundFragment.configureNavigation(mPaneNavigationBus);

        // custom menus
        if (null != configuration.panesWithCustomMenus) {
            // A null array means no pane has its own menu; duplicate indices collapse in the set.
            for (int i = 0; i < configuration.panesWithCustomMenus.length; i++) {
                mPanesWithCustomMenus.add(configuration.panesWithCustomMenus[i]);
            }
        }

        // initial state
        mCurrentFocus = configuration.initialFocus >= 0 && configuration.initialFocus < numPanes
                ? configuration.initialFocus : 0;
        // An initialFocus outside 0..numPanes-1 falls back to 0 (5 with three panes gives focus
        // 0); that pane's scene then sets every dock view's starting weight.
        List<Integer> initialWeights = mAccordionScenes.get(mCurrentFocus).getWeights();

        for (int i = 0; i < numPanes; i++) {
            ViewGroup pane = mPaneViews.get(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pane.getLayoutParams();
            lp.weight = initialWeights.get(i);
            pane.setLayoutParams(lp);
        }


        // Initial focus is given directly, with no animation or pulse.
        mPaneFragments.get(mCurrentFocus).onFocusReceived();

        // ensure proper initial transition state for all panes
        for (int i = 0; i < numPanes; i++) {
            AccordionPane pane = mPaneFragments.get(i);
            int w = initialWeights.get(i);
            // A zero-weight pane starts COLLAPSED. Otherwise its weight is compared with its
            // weight in each other scene: a smaller one there gives FULL_SIZE, a larger one gives
            // SHRUNK, the last differing scene wins, and no difference leaves COLLAPSED. With rows
            // [3,1,0], [1,3,1], [0,1,3] and focus 1, pane 0 (weight 1) reads SHRUNK against scene
            // 0 and then FULL_SIZE against scene 2.
            PaneTransitionState state = PaneTransitionState.COLLAPSED;

            if (w == 0) {

                pane.setInitialTransitionState(state);

            } else {

                for (int j = 0; j < numPanes; j++) {
                    if (j == i) {

                    } else {
                        if (mAccordionScenes.get(j).getWeights().get(i) < w) {
                            state = PaneTransitionState.FULL_SIZE;
                        } else if (mAccordionScenes.get(j).getWeights().get(i) > w) {
                            state = PaneTransitionState.SHRUNK;
                        }
                    }
                }

                pane.setInitialTransitionState(state);
            }
        }

        return true;
    }


    /**
     * Exposes the bus that the panes and the background were configured with.
     */
    public RxEventBus getNavigationBus() {
        return mPaneNavigationBus;
    }


    /**
     * Offers a key in a fixed order: long-press tracking, then the background fragment, then the
     * focused pane, and only then the widget's own keys. The first one to take it ends the chain,
     * and true means consumed.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {

        int action = event.getAction();

        if (recognizeLongPress(keyCode, action, event))
            return true;

        if (null != mBackgroundFragment && mBackgroundFragment.handleKeyPress(keyCode, event)) {
            Log.d(TAG, "dispatchKeyEvent: PAUSE_TRACK " + keyCode + "/" + action + " - handled by playback fragment.");
            return true;
        }


        AccordionPane focusedPane = mPaneFragments.get(mCurrentFocus);

        if (null != focusedPane && focusedPane.handleKeyPress(keyCode, event)) {
            Log.d(TAG, "dispatchKeyEvent: PAUSE_TRACK " + keyCode + "/" + action + " - handled by pane " + mCurrentFocus);
            return true;
        }


        // Each key below is consumed on both DOWN and UP but acts on only one of them, so a single
        // press never triggers twice.
        switch (keyCode) {

            case KeyEvent.KEYCODE_M:
            case KeyEvent.KEYCODE_MENU:
                // Panes with their own menu swallow the key here without opening the left menu.
                if (mPanesWithCustomMenus.contains(mCurrentFocus)) {
                    return true; // covered by pane's action bar
                }
                if (action == KeyEvent.ACTION_UP)
                    mListener.openLeftMenu();
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // moveFocusLeft and moveFocusRight always return true, so DOWN is always consumed.
                if (action == KeyEvent.ACTION_DOWN)
                    if (moveFocusLeft()) {
                        return true;
                    } else {
                        return false;
                    }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN)
                    if (moveFocusRight()) {
                        return true;
                    } else {
                        return false;
                    }
                return true;

            // Back hides the overlay and hands focus to the background on release; the focused
            // pane gets no onFocusReleased call.
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP)
                    moveFocusToBackgroundFragment();
                return true;

        }

        return false;
    }

    /**
     * Only DPAD_CENTER and ENTER are tracked. Returns true when the event belongs to a long press
     * and must not reach normal handling.
     */
    private boolean recognizeLongPress(int keyCode, int action, KeyEvent event) {
        // long-press blocking or detection (ON/OFF/ON)
        switch (keyCode) {

            // long-press actions
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:

                switch (action) {

                    case KeyEvent.ACTION_DOWN:

                        // Key repeat keeps sending DOWN while the key is held, so once a long
                        // press has fired, every later DOWN is swallowed until release.
                        if (mLongPressEventFired) {
                            // mute/skip long press ACTION_DOWN?
                            Log.d(TAG, "recognizeLongPress: skipping DOWN key presses after a long press detected");
                            return true;
                        }

                        // catch LONG PRESS evt (OK or ENTER)
                        if (event.isLongPress()) {

                            Log.d(TAG, "dispatchKeyEvent: LONG PRESS detected");

                            AccordionPane focusedPane = mPaneFragments.get(mCurrentFocus);

                            boolean eventFired = mBackgroundFragment.handleKeyLongPress(keyCode, event);
                            if (!eventFired && null != focusedPane)
                                eventFired = focusedPane.handleKeyLongPress(keyCode, event);

                            if (eventFired) {
                                Log.d(TAG, "dispatchKeyEvent: LONG PRESS fired");
                                mLongPressEventFired = true;
                                return true;
                            }

                        }
                        // A plain DOWN, or a long press that nobody accepted, falls through to
                        // return false, so the click path still sees it.
                        break;

                    default:

                        // The UP that ends an accepted long press is consumed and the flag reset,
                        // so the release doesn't also count as a click.
                        if (mLongPressEventFired) {
                            Log.d(TAG, "recognizeLongPress: discard last long press event");
                            mLongPressEventFired = false;
                            return true;
                        } else {
                            // do not intercept click
                            Log.d(TAG, "recognizeLongPress: ACTION_UP passed by");
                            // propagate
                            return false;
                        }
                }
                break;
        }

        return false; // irrelevant for handling, propagate
    }

    /**
     * At pane 0 a left move opens the left menu instead. Otherwise the old pane releases focus,
     * the index drops by one and the scene animates; the new pane gets onFocusReceived only when
     * the animation's pulse ends.
     */
    public boolean moveFocusLeft() {

        if (mCurrentFocus == 0) {
            mListener.openLeftMenu();
            return true;
        }

        AccordionPane closing = mPaneFragments.get(mCurrentFocus);
        closing.onFocusReleased();

        mCurrentFocus--;

        // Scenes are indexed like panes, so focus+1 is the scene being left.
        animateStateTransition(mAccordionScenes.get(mCurrentFocus + 1), mAccordionScenes.get(mCurrentFocus));

        mListener.saveCurrentFocus(mCurrentFocus);

        return true;
    }

    /**
     * At the last pane the move is consumed with no change. Otherwise it mirrors moveFocusLeft,
     * incrementing first and then releasing the pane at the old index.
     */
    public boolean moveFocusRight() {

        if (mCurrentFocus == mPaneFragments.size() - 1)
            return true;

        mCurrentFocus++;

        AccordionPane closing = mPaneFragments.get(mCurrentFocus - 1);
        closing.onFocusReleased();

        animateStateTransition(mAccordionScenes.get(mCurrentFocus - 1), mAccordionScenes.get(mCurrentFocus));

        mListener.saveCurrentFocus(mCurrentFocus);

        return true;
    }

    /**
     * Matches the exact runtime class, so a subclass of the requested pane is not found; an
     * unknown class or the already focused pane does nothing.
     */
    private void moveFocusToFragment(Class<? extends AccordionPane> pane) {
        int size = mPaneFragments.size();
        Integer index = null;
        for (int i = 0; i < size; i++) {
            if (mPaneFragments.get(i).getClass().equals(pane)) {
                index = i;
                break;
            }
        }

        if (null != index && index != mCurrentFocus) {
            mPaneFragments.get(mCurrentFocus).onFocusReleased();
            // The transition reads only the two scenes, so mCurrentFocus can be updated after it
            // starts.
            animateStateTransition(mAccordionScenes.get(mCurrentFocus), mAccordionScenes.get(index));
            mCurrentFocus = index;
            mListener.saveCurrentFocus(index);
        }
    }

    /**
     * The overlay is shown again and the background released even when the pane class matches
     * nothing.
     */
    private void returnFocusFromBackgroundToFragment(Class<? extends AccordionPane> pane) {
        int size = mPaneFragments.size();
        Integer index = null;
        for (int i = 0; i < size; i++) {
            if (mPaneFragments.get(i).getClass().equals(pane)) {
                index = i;
                break;
            }
        }

        mRootView.setVisibility(View.VISIBLE);
        mBackgroundFragment.onFocusReleased();

        if (null == index) // requested pane not found
            return;

        mPaneFragments.get(mCurrentFocus).onFocusReleased();

        // When index equals the current focus, both scenes are the same: weights stay put, but the
        // pulse still runs and ends with onFocusReceived on that pane.
        animateStateTransition(mAccordionScenes.get(mCurrentFocus), mAccordionScenes.get(index));
        mCurrentFocus = index;
        mListener.saveCurrentFocus(index);
    }


    /**
     * INVISIBLE hides the panes but keeps their layout, so the weights are intact when the overlay
     * returns; the focused pane gets no release call.
     */
    private void moveFocusToBackgroundFragment() {
        Log.d(TAG, "moveFocusToBackgroundFragment: ");

        mRootView.setVisibility(View.INVISIBLE);
        mBackgroundFragment.onFocusReceived();
    }


    /**
     * Unlike the other return paths, this hands focus to the current pane at once, without a scene
     * animation.
     */
    private void returnFocusFromBackgroundFragment() {
        Log.d(TAG, "returnFocusFromVideo: ");

        mRootView.setVisibility(View.VISIBLE);
        mBackgroundFragment.onFocusReleased();
        mPaneFragments.get(mCurrentFocus).onFocusReceived();
        mRootView.requestLayout();
    }

    /**
     * Applies one drag step straight to the pane weights. The step becomes progress between the
     * current and neighbouring scene and is added to where the layout already sits. Each pane
     * whose weight differs between the two scenes is resized and told its course. Passing the
     * target scene switches focus at once.
     */
    @Override
    public void scrollSceneBy(float x) {
        // A leftward drag at the last pane has no further scene and hands over to the background
        // instead.
        if (mCurrentFocus == mPaneFragments.size() - 1 && x < 0) {
            moveFocusToBackgroundFragment();
            return;
        }

        Pair<Integer, Integer> pair = findScrollingSceneTransition(x);
        int source = pair.first;
        int target = pair.second;
        AccordionScene sourceScene = mAccordionScenes.get(source);
        AccordionScene targetScene = mAccordionScenes.get(target);

        // A third of the window width is one full scene: on a 1080 px display a step of -90 px
        // adds 0.25.
        float relativeTranslation = Math.abs(x * 3 / mWindowWidthPx);
        float t0 = findCurrentSceneWeightPosition(sourceScene, targetScene);
        // A scroll towards scene 0 that is already shown opens the left menu, once per touch.
        if (t0 > 0.999f && target == 0 && !mIsLeftMenuOpen) {
            Log.d(TAG, "scrollSceneBy: chance to start menu activity");
            mIsLeftMenuOpen = true;
            mListener.openLeftMenu();
            return;
        }
        // Progress is clamped at 1 and any excess is kept as overflow, e.g. t0 0.9 plus 0.25 gives
        // t1 1 and overflow 0.15.
        float t1 = t0 + relativeTranslation;
        float overflow = 0;
        if (t1 > 0.999f) {
            overflow = t1 - 1;
            t1 = 1;
        }
        // Zero only when the layout sits on the source scene and the step was zero.
        if (t1 == 0) {
            return;
        }
        Log.d(TAG, "shiftFocusBy: " + x + " from " + source + " to " + target + " t0/t1/t2: " + t0 + "/" + t1 + "/" + overflow);
        float sceneWidthWeight;

        int size = mPaneFragments.size();
        for (int i = 0; i < size; i++) {

            AccordionPane option = mPaneFragments.get(i);

            float sourceWeight = 0;
            if (null != sourceScene)
                sourceWeight = sourceScene.getWeights().get(i);

            float targetWeight = 0;
            if (null != targetScene)
                targetWeight = targetScene.getWeights().get(i);


            if (sourceWeight != targetWeight) {

                ViewGroup paneView = mPaneViews.get(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paneView.getLayoutParams();
                // Linear blend: source 3 and target 1 at t1 0.25 give weight 2.5.
                sceneWidthWeight = sourceWeight + (targetWeight - sourceWeight) * t1;
                lp.weight = sceneWidthWeight;
                paneView.setLayoutParams(lp);
                paneView.requestLayout();

                // Unlike animateStateTransition, the course is signalled on every drag step and
                // only for panes whose weight changes.
                if (sourceWeight == 0 && targetWeight > 0) {
                    option.onAnimationStart(PaneAnimationCourse.APPEAR);
                } else if (sourceWeight > 0 && targetWeight == 0) {
                    option.onAnimationStart(PaneAnimationCourse.DISAPPEAR);
                } else if (sourceWeight < targetWeight) {
                    option.onAnimationStart(PaneAnimationCourse.GROW);
                } else if (sourceWeight > targetWeight){
                    option.onAnimationStart(PaneAnimationCourse.SHRINK);
                }

                option.onAnimationUpdate(t1);
            }
        }

        // Overflow means the target scene was reached, so focus moves there right away; reaching
        // the last pane also hides the overlay for the background.
        if (overflow > 0) {

            // focus change
            mCurrentFocus = target;
            if (target == mPaneFragments.size() - 1) {
                moveFocusToBackgroundFragment();
            } else {
                AccordionPane activated = mPaneFragments.get(target);
                activated.onAnimationEnd();
                activated.onFocusReceived();
            }
        }
    }

    /**
     * Finishes a drag by animating from the layout's current position to the neighbouring scene
     * picked by the fling direction, and records the target as focused right away.
     */
    @Override
    public void flingScene(float dx) {

        Pair<Integer, Integer> pair = findScrollingSceneTransition(dx);
        int source = pair.first;
        int target = pair.second;

        AccordionPane from = mPaneFragments.get(source);
        AccordionPane to = mPaneFragments.get(target);

        AccordionScene sourceScene = mAccordionScenes.get(source);
        AccordionScene targetScene = mAccordionScenes.get(target);

        // Same measure as findCurrentSceneWeightPosition: progress of the first pane whose weight
        // differs, or 0 if none does.
        float t0 = 0;
        int size = mPaneFragments.size();
        for (int i = 0; i < size; i++) {

            float start = 0;
            if (null != sourceScene)
                start = sourceScene.getWeights().get(i);
            float end = 0;
            if (null != targetScene)
                end = targetScene.getWeights().get(i);

            if (start != end) {

                ViewGroup paneView = mPaneViews.get(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paneView.getLayoutParams();
                t0 = Math.abs((lp.weight - start) / (end - start));
                break;
            }
        }
        Log.d(TAG, "flingScene: velocity = " + dx + ", animate from " + from.getClass().getSimpleName() + " to " + to.getClass().getSimpleName() + " t0 = " + t0);
        // At the edges the pair is reversed, so a rightward fling at pane 0 animates back to scene
        // 0 from wherever the drag left it.
        animateStateTransition(sourceScene, targetScene, t0);

        // focus change (v)
        mCurrentFocus = target;
        mListener.saveCurrentFocus(mCurrentFocus);
    }

    /**
     * Weights stay wherever the last scrollSceneBy put them.
     */
    @Override
    public void stopSceneScrolling() {

    }

    /**
     * Same as flingScene, but the start position comes from findCurrentSceneWeightPosition.
     */
    @Override
    public void finalizeSceneScrolling(float dx) {

        Pair<Integer, Integer> pair = findScrollingSceneTransition(dx);
        int source = pair.first;
        int target = pair.second;

        AccordionPane from = mPaneFragments.get(source);
        AccordionPane to = mPaneFragments.get(target);

        AccordionScene sourceScene = mAccordionScenes.get(source);
        AccordionScene targetScene = mAccordionScenes.get(target);

        float t0 = findCurrentSceneWeightPosition(sourceScene, targetScene);
        Log.d(TAG, "finalizeSceneScrolling: dx = " + dx + ", animate from " + from.getClass().getSimpleName() + " to " + to.getClass().getSimpleName() + ", t0 = " + t0);
        animateStateTransition(sourceScene, targetScene, t0);

        // focus change
        mCurrentFocus = target;
        mListener.saveCurrentFocus(mCurrentFocus);
    }

    /**
     * Checks only the x coordinate, so any touch action inside the left-edge strip opens the menu
     * and is consumed; other touches return false for normal dispatch.
     */
    public boolean handleTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getX() < Utils.dpToPx(mRootView.getContext(), MENU_TOUCH_AREA_WIDTH_DP)) {
            mIsLeftMenuOpen = true;
            mListener.openLeftMenu();
            return true;
        }
        // Touches reach this screen only while the menu is closed, so a new one re-arms the scroll.
        mIsLeftMenuOpen = false;
        return false;
    }


    // find neighbouring scene and scroll direction
    private Pair<Integer, Integer> findScrollingSceneTransition(float x) {

        // Negative x (a leftward drag) targets the next pane to the right, zero or positive x the
        // one to the left. At an edge there is no neighbour that way, so the current scene becomes
        // the target and its inner neighbour the source: with three panes, focus 2 and x -5 give
        // (1, 2).
        int source = mCurrentFocus;
        int target;

        if (x < 0) { // left
            if (mCurrentFocus != mPaneFragments.size() - 1) {
                target = mCurrentFocus + 1;
            } else {
                target = mCurrentFocus;
                source = mCurrentFocus - 1;
            }
        } else { // right
            if (mCurrentFocus != 0) {
                target = mCurrentFocus - 1;
            } else {
                target = mCurrentFocus;
                source = mCurrentFocus + 1;
            }
        }

        return new Pair<>(source, target);
    }

    // find source weight for first pane with changing weight and map it to the 0 - 1 range for animation progress indicator
    private float findCurrentSceneWeightPosition(AccordionScene sourceScene, AccordionScene targetScene) {

        float startValue = 0, endValue = 0;

        int size = mPaneFragments.size();
        for (int i = 0; i < size; i++) {

            if (null != sourceScene)
                startValue = sourceScene.getWeights().get(i);

            if (null != targetScene)
                endValue = targetScene.getWeights().get(i);


            if (startValue != endValue) {

                ViewGroup pane = mPaneViews.get(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pane.getLayoutParams();

                // Absolute fraction of the way from source to target: source 3, target 1 and
                // current 2.5 give |-0.5 / -2| = 0.25.
                return  Math.abs((lp.weight - startValue) / (endValue - startValue));
            }
        }

        // All weights are equal between the scenes, so there is no distance to measure.
        return 0;
    }

    /**
     * Tweens every pane weight from src to dst over 500 ms, starting at the optional fraction t0
     * (default 0). A null scene counts as all-zero weights, and a null dst means the background is
     * reached and gets focus at the end.
     */
    private synchronized void animateStateTransition(final AccordionScene src, final AccordionScene dst,  float ... t0) {

        final float startNormalized = t0.length > 0 ? t0[0] : 0;
        // Runs on a 0..100 scale: with t0 0.25 it starts at 25, and each update divides back by
        // 100.
        final ValueAnimator animator = ValueAnimator.ofFloat(startNormalized * 100, 100 /* 1.0f */);

        animator.addUpdateListener(valueAnimator -> {

            float t;
            int size = mPaneFragments.size();

            // view weights
            for (int i = 0; i < size; i++) {
                float start = 0, end = 0;
                if (null != src)
                    start = src.getWeights().get(i);

                if (null != dst) {
                    end = dst.getWeights().get(i);
                }

                ViewGroup pane = mPaneViews.get(i);
                t = ((float) animator.getAnimatedValue()) / 100;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pane.getLayoutParams();
                lp.weight = start + (end - start) * t;
                pane.setLayoutParams(lp);

                // content order
                AccordionPane option = mPaneFragments.get(i);
                // Every pane gets the progress, including those whose weight doesn't change.
                option.onAnimationUpdate(t);
            }

            // One layout request per frame after all weights are set, rather than one per pane.
            mRootView.requestLayout();
        });

        animator.addListener(new AnimatorListenerWrapper() {

            @Override
            public void onAnimationStart(Animator animation) {

                // animate view order
                int size = mPaneFragments.size();
                for (int i = 0; i < size; i++) {

                    AccordionPane option = mPaneFragments.get(i);

                    int start = 0, end = 0;

                    if (null != src)
                        start = src.getWeights().get(i);

                    if (null != dst) {
                        end = dst.getWeights().get(i);
                    }


                    // Panes absent from both scenes, and panes whose weight is equal in both, get
                    // no course.
                    if (!(start == 0 && end == 0)) { // normal scenes

                        if (start == 0 && end > 0) {
                            option.onAnimationStart(PaneAnimationCourse.APPEAR);
                        } else if (start > 0 && end == 0) {
                            option.onAnimationStart(PaneAnimationCourse.DISAPPEAR);
                        } else if (start < end) {
                            option.onAnimationStart(PaneAnimationCourse.GROW);
                        } else if (start > end){
                            option.onAnimationStart(PaneAnimationCourse.SHRINK);
                        }

                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (null == dst) {
                    Log.d(TAG, "onAnimationEnd: Video Playback reached");
                    mBackgroundFragment.onFocusReceived();
                    return;
                }

                // pulse animation for focused viewGroup
                ViewGroup option = mPaneViews.get(dst.getFocus());
                AnimatorSet as = new AnimatorSet();
                as.playTogether(
                        ObjectAnimator.ofFloat(option, "scaleX", 1, 0.92f, 1).setDuration(300),
                        ObjectAnimator.ofFloat(option, "scaleY", 1, 0.92f, 1).setDuration(300));
                as.setInterpolator(new AccelerateDecelerateInterpolator());
                as.addListener(new AnimatorListenerWrapper() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AccordionPane active = mPaneFragments.get(dst.getFocus());
                        if (null != active) {
                            active.onFocusReceived();
                            Log.d(TAG, "onAnimationEnd: focus received by " + active.getClass().getSimpleName());
                        }
                    }
                });
                as.start();

                // Runs as soon as the pulse starts, so panes see onAnimationEnd about 300 ms
                // before the focused one gets onFocusReceived.
                for (AccordionPane pane : mPaneFragments) {
                    pane.onAnimationEnd();
                }
            }
        });

        animator.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());

        animator.start();
    }

    /**
     * Host callbacks: openLeftMenu fires from the edge strip, the menu key, a left move at pane 0
     * and a drag toward an already shown scene 0; saveCurrentFocus receives the new pane index
     * after key moves, bus moves, flings and finalized drags.
     */
    public interface Listener {

        void openLeftMenu();

        void saveCurrentFocus(int currentFocus);
    }

}
