/*
 * Runs the TV guide screen: four weighted docks for categories, channels, schedule and program sit
 * over a playback fragment, and the focused pane decides which row of weights ("scene") the docks
 * show. Remote keys, accordion gestures and event-bus messages move focus between panes. Each move
 * either animates dock weights from one scene to the next or sets them directly while a drag is in
 * progress. The presenter drives this screen through the view contract, including configure(),
 * which fills the scene, dock and fragment maps that all navigation reads. Focus pane, hidden flag
 * and playing flags are kept in the shared TvGuideContext.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserContract;
import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserDialogFragment;
import org.garrivel.android.tvlab.appmenuleanback.AppMenuLeanbackFragment;
import org.garrivel.android.tvlab.appmenuleanback.LeanbackSettingsActivity;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.framework.view.TextWatcherWrapper;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionGestureOverlay;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionPane;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.login.LoginImplActivity;
import org.garrivel.android.tvlab.settings.LocaleChangedEvent;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategoriesFragment;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategoryActionEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelActionEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelListFragment;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.playback.TvPlaybackFragment;
import org.garrivel.android.tvlab.tv.guide.program.TvProgramFragment;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvScheduleFragment;
import org.garrivel.android.tvlab.vod.guide.VodGuideActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The activity is the presenter's view, and it also takes drag and fling callbacks from the
 * gesture overlay. It receives foreground and background requests from the playback fragment, and
 * it supplies the presenter that the service chooser dialog asks for.
 */
public class TvGuideActivity extends AppCompatActivity implements
        TvGuideContract.View,
        AccordionGestureOverlay.Listener,
        TvPlaybackFragment.Listener,
        ServiceChooserDialogFragment.Listener {

    public static final String TAG = "TvGuideActivity";

    /**
     * The timer's initial delay equals its period, so the first saveContext call also comes only
     * after this many seconds.
     */
    public static final int TASK_SAVE_STATE_INTERVAL_SECONDS = 30;

    @SuppressWarnings("UnusedPrivateField")
    @BindView(R.id.tv_guide_activity_view)
    AccordionGestureOverlay mGuideRootView;

    @SuppressWarnings("UnusedPrivateField")
    @BindView(R.id.tv_main_progress_indicator)
    ProgressModalView mMainProgressIndicator;

    @SuppressWarnings("UnusedPrivateField")
    @BindView(R.id.tv_overlay_progress_indicator)
    ProgressBar mOverlayProgressIndicatorView;

    @BindView(R.id.tv_categories_dock)
    ViewGroup mCategoriesDock;

    @BindView(R.id.tv_channels_dock)
    ViewGroup mChannelsDock;

    @BindView(R.id.tv_schedule_dock)
    ViewGroup mScheduleDock;

    @BindView(R.id.tv_program_dock)
    ViewGroup mProgramDock;

    @BindView(R.id.tv_channel_selection_input)
    TextView mAnimatedInput;

    /**
     * Created in onCreate with this activity as both context and view, and used by every lifecycle
     * and input path afterwards.
     */
    private TvGuideContract.Presenter mPresenter;
    /**
     * Application-wide guide context from the component; it stores the focused pane, the hidden
     * flag and the playing flags that configure and onResume read back.
     */
    private TvGuideContext mTvContext;
    /**
     * Assigned in configure; it stays null if the fragment manager already held fragments but none
     * with the playback tag, and every user checks for null.
     */
    private TvPlaybackFragment mVideoPlaybackFragment;
    /**
     * Created in onStart and unsubscribed in onStop, so the save timer runs only while the
     * activity is started.
     */
    private Subscription mStateSaveTimerSubscription;

    /**
     * Filled in configure. EnumMap iterates in TvPane ordinal order, which matches the
     * left-to-right order of the weight tables.
     */
    private Map<TvPane, ViewGroup> mPaneDocks = new EnumMap<>(TvPane.class);
    /**
     * Pane fragments keyed by pane; filled in configure, whether new or restored by tag.
     */
    private Map<TvPane, AccordionPane> mPaneFragments = new EnumMap<>(TvPane.class);

    /**
     * One scene holds the dock weight of every pane for the layout used when the pane in focus is
     * focused. After an animation, focus also picks the dock that pulses and the pane that then
     * gets focus.
     */
    private static class GuideScene {
        Map<TvPane, PaneState> states = new EnumMap<>(TvPane.class);
        TvPane focus;

        GuideScene(TvPane focus) {
            this.focus = focus;
        }
    }

    /**
     * Weight of one pane inside a scene. The values are the raw integers from the chosen weight
     * table and are applied as LinearLayout weights.
     */
    private static class PaneState {
        TvPane pane;
        int weight;

        PaneState(TvPane pane, int weight) {
            this.pane = pane;
            this.weight = weight;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives for the whole activity
     * instance rather than just the started period.
     */
    BroadcastReceiver mScreenStateReceiver;
    /**
     * Stops one continued drag past the categories scene from opening the app menu over and over;
     * onResume clears it so a later drag can open the menu again.
     */
    private boolean mAppMenuStarted = false;
    /**
     * One GuideScene per pane, keyed by the focused pane; configure builds each from the table row
     * with that pane's ordinal.
     */
    private final Map<TvPane, GuideScene> mGuideStates = new EnumMap<>(TvPane.class);
    /**
     * Replaced in configure by the focus pane stored in the guide context.
     */
    private TvPane mCurrentFocus = TvPane.CATEGORIES;
    /**
     * Set once a long press of center or enter has been consumed; while set, the repeated DOWN
     * events and the final UP of that key are swallowed, and the UP clears it.
     */
    boolean mLongPressEventFired = false;

    // categories, channels, schedule, program
    private int [][] scenePaneWeightsForTvAndTablets = {
            {25, 45, 0, 0},
            {5, 45, 50, 0},
            {0, 10, 40, 50},
            {0, 0, 40, 60}
    };

    /**
     * Phone weights, read the same way: row is the focused pane's ordinal, column the pane's
     * ordinal, and each row sums to 100. The last two rows are equal, so on phones the schedule
     * and program scenes share one layout and a drag between them finds no differing pane.
     */
    private int [][] scenePaneWeightsForPhones = {
            {35, 65,  0,  0},
            { 0, 40, 60,  0},
            { 0,  0, 48, 52},
            { 0,  0, 48, 52}
    };

    static {
        // In a static block it runs when the class loads, before any layout of this activity is
        // inflated, and enables vector drawables from resources for compat views process-wide.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Theme and interface language are applied before super.onCreate and setContentView, so the
     * inflated views pick them up. ButterKnife binding must follow setContentView, and the
     * presenter and gesture listener need the bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(Utils.getFontSizeTheme(this));
        Utils.ensureCorrectInterfaceLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_guide_activity);
        ButterKnife.bind(this);
        mTvContext = App.getComponent().getTvGuideContext();
        mPresenter = new TvGuidePresenter(this, this);
        mGuideRootView.setListener(this);

        // Registering screen on/off detector
        final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Both screen-on and screen-off broadcasts go to the same receiver, which tells them apart
        // by action.
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenStateReceiver = new ScreenReceiver();
        // These screen broadcasts can only be received by a receiver registered in code, which is
        // why registration happens here and not through the manifest.
        registerReceiver(mScreenStateReceiver, screenStateFilter);
    }

    /**
     * The bus registration comes before presenter.start, so events posted while the presenter
     * starts are already delivered here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        mPresenter.start();

        // Starting TV state saving timer
        mStateSaveTimerSubscription = Observable
                .interval(TASK_SAVE_STATE_INTERVAL_SECONDS, TASK_SAVE_STATE_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> mPresenter.saveContext(),
                        e -> Timber.e(e, "%s onCreate: state saveAll timer error: ", LogTopic.CRITICAL),
                        () -> {});
    }

    /**
     * A drag can open the menu again after the user comes back from it. The panes are redecorated
     * for whether a TV program is still playing, since that may have changed while the activity
     * was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAppMenuStarted = false;
        mTvContext.setTvGuideHidden(false);
        if (mTvContext.isPlayingTvProgram()) {
            notifyOnPlaybackForeground();
        } else {
            notifyOnPlaybackBackground();
        }
    }

    /**
     * Marks the guide hidden whenever the activity leaves the foreground; onResume clears it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mTvContext.setTvGuideHidden(true);
    }

    /**
     * Mirrors onStart in reverse: bus and presenter are stopped, then the save timer created in
     * onStart is cancelled, all before super.onStop.
     */
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        mPresenter.onStop();
        mStateSaveTimerSubscription.unsubscribe();
        super.onStop();
    }

    /**
     * The progress modal is dismissed only if it is showing, before the screen receiver registered
     * in onCreate is released.
     */
    @Override
    protected void onDestroy() {
        if (mMainProgressIndicator.isShowing()) mMainProgressIndicator.dismiss();
        unregisterReceiver(mScreenStateReceiver);
        super.onDestroy();
    }

    /**
     * After the default back handling, the activity is also finished when the guide root is not
     * visible, which is the state moveFocusToVideo leaves it in.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mGuideRootView.getVisibility() != View.VISIBLE) finish();
    }

    /**
     * Each key event is offered, in order, to center/enter long-press recognition, then the
     * playback fragment, then the focused pane, and last to the switch below. The first one that
     * consumes it ends the chain.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        Timber.d("%s @dispatchKeyEvent: enter %d/%d", LogTopic.KEY_EVENT, keyCode, action);

        // A long press already consumed by playback or a pane keeps its follow-up DOWN repeats and
        // the UP away from every other handler.
        if (recognizeLongPress(keyCode, action, event)) {
            return true;
        }

        // Playback has the first chance to precess key event
        if ( mVideoPlaybackFragment != null && mVideoPlaybackFragment.handleKeyEvent(keyCode, event)) {
            // Playback goes before the panes, so while it is in the foreground it can keep
            // navigation keys from moving the guide.
            Timber.d("%s @dispatchKeyEvent: playback fragment handled %d/%d", LogTopic.KEY_EVENT, keyCode, action);
            return true;
        }

        // Current pane has second chance for working complex keys. Returns true if it can process an event.
        AccordionPane currentPane = mPaneFragments.get(mCurrentFocus);
        // The focused pane can claim keys such as arrows for its own list before they change the
        // scene.
        if (currentPane != null && currentPane.handleKeyPress(keyCode, event)) {
            Timber.d("%s @dispatchKeyEvent: pane %s handled %d/%d",
                    LogTopic.KEY_EVENT, mCurrentFocus.name(), keyCode, action);
            return true;
        }

        // Keys handled here are consumed on both DOWN and UP, so each acts once per press. Any key
        // not listed, digits included, goes to super.dispatchKeyEvent and can reach onKeyUp.
        switch (keyCode) {
            // On the schedule pane the menu keys go to default dispatch. Elsewhere the app menu
            // opens on key release.
            case KeyEvent.KEYCODE_M:
            case KeyEvent.KEYCODE_MENU:
                if (mCurrentFocus == TvPane.SCHEDULE) {
                    return super.dispatchKeyEvent(event);

                } else {
                    if (action == KeyEvent.ACTION_UP) {
                        startMenuActivity();
                    }
                    return true;
                }

            // moveFocusRight always returns true, so right is consumed even on the last pane.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) return moveFocusRight();
                return true;

            // On the leftmost pane, left opens the app menu instead of moving focus.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mCurrentFocus == TvPane.CATEGORIES) {
                        startMenuActivity();
                    } else {
                        return moveFocusLeft();
                    }
                }
                return true;

            // Back hands focus to video on release and is consumed even when there is no playback
            // fragment, in which case nothing happens.
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) moveFocusToVideo();
                return true;

            // Asks the presenter to start VOD service selection.
            case KeyEvent.KEYCODE_V:
                if (action == KeyEvent.ACTION_UP) mPresenter.chooseVodService();
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Only center and enter are examined. When a DOWN flagged as a long press arrives, it is
     * offered to the playback fragment and then the focused pane. If either consumes it, later
     * DOWN repeats and the UP are swallowed. Example: hold center until a repeat carries the
     * long-press flag and the pane handles it, more repeats return true, and the UP returns true
     * and clears the flag. If nobody handles the long press, false is returned and the events flow
     * on as normal presses.
     */
    private boolean recognizeLongPress(int key, int action, KeyEvent event) {
        if (key != KeyEvent.KEYCODE_DPAD_CENTER && key != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        // Every action other than DOWN is treated like UP here: it is swallowed only if a long
        // press fired.
        if (action != KeyEvent.ACTION_DOWN) {
            if (mLongPressEventFired) {
                Timber.d("%s @recognizeLongPress: discard last long press event %d/%d",
                        LogTopic.KEY_EVENT, key, action);
                mLongPressEventFired = false;
                return true;
            } else {
                Timber.d("%s @recognizeLongPress: ACTION_UP passed by %d/%d",
                        LogTopic.KEY_EVENT, key, action);
                return false;
            }
        }

        // Further DOWN events are swallowed after a long press has already fired.
        if (mLongPressEventFired) {
            Timber.d("%s @recognizeLongPress: skipping DOWN key presses after a long press detected for %d/%d",
                    LogTopic.KEY_EVENT, key, action);
            return true;
        }

        // Поиск LONG PRESS

        if (event.isLongPress()) {
            // isLongPress is true only on the DOWN repeat that the system marks as a long press,
            // not on the first DOWN.
            Timber.d("%s @recognizeLongPress: LONG PRESS detected for %d/%d", LogTopic.KEY_EVENT, key, action);
            AccordionPane currentPane = mPaneFragments.get(mCurrentFocus);
            if ((mVideoPlaybackFragment != null && mVideoPlaybackFragment.handleKeyLongPress(key, event))
                    || (currentPane != null && currentPane.handleKeyLongPress(key, event))) {
                Timber.d("%s @recognizeLongPress: LONG PRESS fired for %d/%d", LogTopic.KEY_EVENT, key, action);
                // Set only when a handler consumed the long press; an unhandled long press leaves
                // the flag clear.
                mLongPressEventFired = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Digit keys reach here because dispatchKeyEvent hands them to super. Example: releasing
     * KEYCODE_7 opens the channel number dialog with 7 already entered.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (super.onKeyUp(keyCode, event)) return true;

        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            startChannelNumberInput(keyCode - KeyEvent.KEYCODE_0);
            return true;

        } else if (handleExtraRemoteControlKey(keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The presenter maps a raw key code to a remote-control function. Null means the key has no
     * mapping, and false lets onKeyUp fall through.
     */
    private boolean handleExtraRemoteControlKey(int keyCode) {
        RemoteControlFunction rcFunction = mPresenter.getRemoteControlFunction(keyCode);

        if (rcFunction == null) {
            return false;

        } else {
            switch (rcFunction) {
                case VOD_MODE: {
                    mPresenter.chooseVodService(); // Вызываем выбор сервисов, тут же и запуск
                    return true;
                }

                case SETTINGS: {
                    // Settings open with a scene transition built from this activity.
                    Intent intent = new Intent(TvGuideActivity.this, LeanbackSettingsActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
                    TvGuideActivity.this.startActivity(intent, options.toBundle());
                    return true;
                }

                default: {
                    return false;
                }
            }
        }
    }

    /**
     * Scene scrolling needs no explicit stop.
     */
    @Override
    public void stopSceneScrolling() {}

    /**
     * Shifts pane weights between the current scene and its neighbour by the gesture distance.
     * A negative {@code distance} moves towards the next pane, a positive one towards the previous pane.
     * When the shift passes the whole scene, focus goes to the neighbouring pane.
     * @param distance gesture distance in pixels.
     */
    @Override
    public void scrollSceneBy(float distance) {

        // On the last pane, a drag towards the next pane hands focus straight to video instead of
        // moving the weights.
        if (mCurrentFocus == TvPane.PROGRAM && distance < 0) {
            moveFocusToVideo();
            return;
        }

        // В зависимости от направления нужно предпринять
        // переход на текущую или следующую сцену, если текущая достаточно сдвинута.
        // Так что нужно доставать две сцены.
        Pair<TvPane, TvPane> scenes = findScrollingSceneTransition(distance);
        // Both scenes come from the drag direction: the one the docks are leaving and the one they
        // move towards.
        TvPane currentScrollPane = scenes.first;
        TvPane nextScrollPane = scenes.second;
        GuideScene currentState = mGuideStates.get(currentScrollPane);
        GuideScene nextState = mGuideStates.get(nextScrollPane);

        // The step is three times the dragged fraction of the window width, with the sign dropped,
        // since direction already chose the scenes. Example: width 1920 and distance -320 give 3 *
        // 320 / 1920 = 0.5, so a third of the screen width covers a whole scene change.
        float deltaPosition = Math.abs(3 * distance / getWindow().getDecorView().getWidth());
        // How far the docks already sit between the two scenes, from 0 at the leaving scene to 1
        // at the target.
        float currentPosition = findCurrentSceneWeightPosition(currentState, nextState);

        // The docks already rest on the categories scene and the drag still points further left,
        // so the app menu opens once per drag.
        if (currentPosition > 0.999f && nextScrollPane == TvPane.CATEGORIES && !mAppMenuStarted) {
            mAppMenuStarted = true;
            startMenuActivity();
            return;
        }

        float newPosition = currentPosition + deltaPosition;
        float remainder = 0.0f;
        // A value between 0.999 and 1.0 is clamped to 1.0 but leaves remainder negative. Focus only
        // changes when the sum really passes 1.0.
        if (newPosition > 0.999f) {
            remainder = newPosition - 1.0f;
            newPosition = 1.0f;
        }

        // Nothing to apply when there is no progress, e.g. a zero-distance call while the docks
        // rest on the leaving scene.
        if (newPosition == 0) return;

        // Panes whose weight is the same in both scenes are left alone. The others get linearly
        // interpolated weights. Example on tablets, channels towards schedule at 0.5: schedule 50
        // to 40 becomes 45, program 0 to 50 becomes 25 and is told APPEAR, channels 45 to 10
        // becomes 27.5 and is told DISAPPEAR.
        for (TvPane pane : TvPane.values()) {
            float currentWeight = 0.0f;
            float nextWeight = 0.0f;
            // Находим текущий и конечный вес панели в сценах, и анимируем её в зависимости от newPosition.
            if (currentState != null && currentState.states != null
                    && currentState.states.get(pane) != null) {
                currentWeight = currentState.states.get(pane).weight;
            }

            if (nextState != null && nextState.states != null && nextState.states.get(pane) != null) {
                nextWeight = nextState.states.get(pane).weight;
            }
            if (currentWeight != nextWeight) {
                ViewGroup dockView = mPaneDocks.get(pane);
                if (dockView != null) {
                    LinearLayout.LayoutParams dockViewLayoutParams = (LinearLayout.LayoutParams) dockView.getLayoutParams();
                    dockViewLayoutParams.weight = currentWeight + (nextWeight - currentWeight) * newPosition;
                    dockView.setLayoutParams(dockViewLayoutParams);
                    dockView.requestLayout();
                }

                AccordionPane paneFragment = mPaneFragments.get(pane);
                if (paneFragment != null) {
                    // The course is sent on every scroll step, not only the first, so a pane must
                    // handle repeated onAnimationStart calls during one drag.
                    if (currentWeight == 0 && nextWeight > 0) {
                        paneFragment.onAnimationStart(PaneAnimationCourse.APPEAR);

                    } else if (currentWeight > 0 && nextWeight == 0) {
                        paneFragment.onAnimationStart(PaneAnimationCourse.DISAPPEAR);

                    } else if (currentWeight < nextWeight) {
                        paneFragment.onAnimationStart(PaneAnimationCourse.GROW);

                    } else if (currentWeight > nextWeight) {
                        paneFragment.onAnimationStart(PaneAnimationCourse.SHRINK);
                    }
                    paneFragment.onAnimationUpdate(newPosition);
                }
            }
        }
        // A positive remainder means the drag went past the target scene. Focus then moves without
        // any animation, because the weights already equal the target scene.
        if (remainder > 0) {
            // Устанавливаем фокус.
            mCurrentFocus = nextScrollPane;
            // Reaching the program pane hands focus to video; mCurrentFocus stays PROGRAM, so
            // returning from video restores that pane.
            if (mCurrentFocus == TvPane.PROGRAM) {
                moveFocusToVideo();

            } else {
                AccordionPane focusOwner = mPaneFragments.get(mCurrentFocus);
                if (focusOwner != null) {
                    focusOwner.onAnimationEnd();
                    focusOwner.onFocusReceived();
                }
            }
        }
    }

    /**
     * Выполняет разворот на заданное расстояние во времени.
     * @param distance
     */
    @Override
    public void flingScene(float distance) {
        // A fling completes the transition that the drag direction selects, starting from where
        // the docks already are.
        Pair<TvPane, TvPane> spinningScenes = findScrollingSceneTransition(distance);
        TvPane spinningScene = spinningScenes.first;
        TvPane spinTarget = spinningScenes.second;
        GuideScene curScene = mGuideStates.get(spinningScene);
        GuideScene nextScene = mGuideStates.get(spinTarget);

        // Same fraction rule as findCurrentSceneWeightPosition: the first pane in ordinal order
        // whose weight differs between the scenes, with its live dock weight mapped to 0..1. It
        // stays 0 if no weight differs.
        float startFraction = 0.0f;
        for (TvPane pane : TvPane.values()) {
            float curWeight = 0.0f;
            if (curScene != null && curScene.states != null && curScene.states.get(pane) != null) {
                curWeight = curScene.states.get(pane).weight;
            }
            float nextWeight = 0.0f;
            if (nextScene != null && nextScene.states != null && nextScene.states.get(pane) != null) {
                nextWeight = nextScene.states.get(pane).weight;
            }
            if (curWeight != nextWeight) {
                // The dock lookup is not null-checked here; it relies on configure having put all
                // four docks in.
                LinearLayout.LayoutParams dockLp = (LinearLayout.LayoutParams) mPaneDocks.get(pane).getLayoutParams();
                startFraction = Math.abs((dockLp.weight - curWeight) / (nextWeight - curWeight));
                break;
            }
        }

        animateStateTransition(curScene, nextScene, startFraction);

        // Устанавливаем фокус.
        mCurrentFocus = spinTarget;
        // Field and context focus change right away, while the pane itself gets onFocusReceived
        // only when the pulse after the animation ends.
        mTvContext.setFocusPane(spinTarget);
    }

    /**
     * Корректирует позицию развернувшейся на заданное расстояние сцены, устанавливает фокус и т.д.
     * @param distance
     */
    @Override
    public void finalizeSceneScrolling(float distance) {
        // The transition is always completed towards the target scene from the current fraction;
        // this method never snaps back to the leaving scene.
        Pair<TvPane, TvPane> scrollingScenes = findScrollingSceneTransition(distance);
        TvPane curScrollPane = scrollingScenes.first;
        TvPane nextScrollPane = scrollingScenes.second;
        GuideScene curState = mGuideStates.get(curScrollPane);
        GuideScene nextState = mGuideStates.get(nextScrollPane);
        // 1. Находим текущий процент.
        float percentage = findCurrentSceneWeightPosition(curState, nextState);

        // 2. Проигрываем анимацию в зависимости от процента.
        animateStateTransition(curState, nextState, percentage);

        // 3.Устанавливаем фокус.
        mCurrentFocus = nextScrollPane;
        mTvContext.setFocusPane(nextScrollPane);
    }

    /**
     * Allocates next/previous scenes depending on the movement direction.
     * @return {@code Pair<FROM_SCENE, TARGET_SCENE>}
     */
    private Pair<TvPane, TvPane> findScrollingSceneTransition (float distance) {
        // A negative distance points to the next pane by ordinal, a positive one to the previous.
        // At an end the pair is shifted inwards, so the target is the current pane. Examples:
        // focus CHANNELS, distance -50 gives (CHANNELS, SCHEDULE); focus PROGRAM, distance -50
        // gives (SCHEDULE, PROGRAM); focus CATEGORIES, distance 50 gives (CHANNELS, CATEGORIES).
        TvPane curScrollPane, nextScrollPane;
        int pendingScene = mCurrentFocus.ordinal();
        int currentScene;
        if (distance < 0) {
            if (pendingScene != TvPane.values().length - 1) {
                currentScene = pendingScene;
                pendingScene++;
            } else {
                currentScene = pendingScene - 1;
            }

        } else {
            if (pendingScene != 0) {
                currentScene = pendingScene;
                pendingScene--;
            } else {
                currentScene = pendingScene + 1;
            }
        }
        // Шаг 1. Определяем разжимающуюся и сжимающуюся панели
        curScrollPane = TvPane.values()[currentScene];
        nextScrollPane = TvPane.values()[pendingScene];
        return new Pair<>(curScrollPane, nextScrollPane);
    }

    /**
     * The position is read from the first pane in ordinal order whose weight differs between the
     * two scenes, by comparing its live dock weight with both. Example on tablets, categories to
     * channels: categories goes 25 to 5, and a dock weight of 15 gives |(15 - 25) / (5 - 25)| =
     * 0.5. The result is 0 when no pane differs, as with the equal phone schedule and program
     * rows.
     */
    private float findCurrentSceneWeightPosition(GuideScene curState,  GuideScene nextState) {
        for (TvPane pane : TvPane.values()) {
            float curWeight = 0.0f;
            if (curState != null && curState.states != null && curState.states.get(pane) != null) {
                curWeight = curState.states.get(pane).weight;
            }
            float nextWeight = 0.0f;
            if (nextState != null && nextState.states != null && nextState.states.get(pane) != null) {
                nextWeight = nextState.states.get(pane).weight;
            }
            if (curWeight != nextWeight) {
                LinearLayout.LayoutParams dockLp = (LinearLayout.LayoutParams) mPaneDocks.get(pane).getLayoutParams();
                return Math.abs((dockLp.weight - curWeight) / (nextWeight - curWeight));
            }
        }
        return 0.0f;
    }

    /**
     * From the first pane, left opens the app menu and returns false without moving focus.
     */
    private  boolean moveFocusLeft() {
        int pendingState = mCurrentFocus.ordinal();
        if (pendingState == 0) {
            startMenuActivity();
            return false;
        }
        TvPane targetPane = TvPane.values()[--pendingState];
        AccordionPane currentPane = mPaneFragments.get(mCurrentFocus);
        if (currentPane != null) {
            // The old pane gives up focus before the animation starts; the new pane gets it only
            // after the animation and pulse end.
            currentPane.onFocusReleased();
        }

        animateStateTransition(mGuideStates.get(mCurrentFocus), mGuideStates.get(targetPane));

        mCurrentFocus = TvPane.values()[pendingState]; // Устанавливаем фокус.
        mTvContext.setFocusPane(mCurrentFocus);
        return true;
    }

    /**
     * On the last pane, nothing moves and true is returned, so the key is still consumed. Unlike a
     * drag, moving right into the program pane does not hand focus to video.
     */
    private  boolean moveFocusRight() {
        int pendingState = mCurrentFocus.ordinal();
        if (pendingState == TvPane.values().length - 1) return true;
        TvPane targetPane = TvPane.values()[++pendingState];
        AccordionPane currentPane = mPaneFragments.get(mCurrentFocus);
        if (currentPane != null) {
            currentPane.onFocusReleased();
        }

        animateStateTransition(mGuideStates.get(mCurrentFocus), mGuideStates.get(targetPane));
        mCurrentFocus = TvPane.values()[pendingState]; // Устанавливаем фокус.
        mTvContext.setFocusPane(mCurrentFocus);
        return true;
    }

    /**
     * Animates every dock from one scene to the other over 500 ms with accelerate-decelerate
     * easing. The animator runs 0..100, or from initialFraction * 100 when given, e.g. 0.4 starts
     * at 40. Pane fragments get the course on start, the progress on each frame, and
     * onAnimationEnd at the end. The target scene's focus pane gets onFocusReceived after a short
     * scale pulse.
     */
    private synchronized void animateStateTransition(GuideScene from, GuideScene to, float... initialFraction) {

        ValueAnimator progressAnimator = ValueAnimator.ofFloat(
                (initialFraction.length > 0 ? initialFraction[0] : 0.0f) * 100.0f, 100.0f);

        // Each frame sets every dock, including those whose weight does not change, to from + (to
        // - from) * step, and passes the same step to its pane. One requestLayout on the root then
        // applies all new weights together.
        progressAnimator.addUpdateListener(animation -> {
            for (TvPane pane : TvPane.values()) {
                float fromWeight = 0.0f;
                if (from != null && from.states != null && from.states.get(pane) != null) {
                    fromWeight = from.states.get(pane).weight;
                }
                float toWeight = 0.0f;
                if (to != null && to.states != null && to.states.get(pane) != null) {
                    toWeight = to.states.get(pane).weight;
                }

                ViewGroup paneDock = mPaneDocks.get(pane);
                if (paneDock != null) {
                    float step = (float) progressAnimator.getAnimatedValue() / 100;
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paneDock.getLayoutParams();
                    lp.weight = fromWeight + (toWeight - fromWeight) * step;
                    paneDock.setLayoutParams(lp);
                    AccordionPane paneFragment = mPaneFragments.get(pane);
                    if (paneFragment != null) {
                        paneFragment.onAnimationUpdate(step);
                    }
                }
            }
            mGuideRootView.requestLayout();
        });

        progressAnimator.addListener( new AnimatorListenerWrapper() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The course is decided once per pane at the start. A pane hidden in both scenes
                // gets no call, and a pane with equal nonzero weights also gets none.
                for (Map.Entry<TvPane, AccordionPane> pane : mPaneFragments.entrySet()) {
                    AccordionPane paneView = pane.getValue();
                    int fromWeight = 0;
                    if (from != null && from.states != null && from.states.get(pane.getKey()) != null) {
                        fromWeight = from.states.get(pane.getKey()).weight;
                    }
                    int toWeight = 0;
                    if (to != null && to.states != null && to.states.get(pane.getKey()) != null) {
                        toWeight = to.states.get(pane.getKey()).weight;
                    }
                    if (fromWeight == 0 && toWeight == 0) {
                        // Do nothing
                    } else if (fromWeight == 0 && toWeight > 0) {
                        paneView.onAnimationStart(PaneAnimationCourse.APPEAR);
                    } else if (fromWeight > 0 && toWeight == 0) {
                        paneView.onAnimationStart(PaneAnimationCourse.DISAPPEAR);
                    } else if (fromWeight < toWeight) {
                        paneView.onAnimationStart(PaneAnimationCourse.GROW);
                    } else if (fromWeight > toWeight) {
                        paneView.onAnimationStart(PaneAnimationCourse.SHRINK);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Если переход к сцене null, то это полное завершение работы с телегидом: анимация
                // на этом заканчивается.
                if (to == null) {
                    if (mVideoPlaybackFragment != null) {
                        mVideoPlaybackFragment.onFocusReceived();
                    }
                    mTvContext.setTvGuideHidden(true);
                } else {
                    // The focused target dock pulses to 92 percent scale and back over 300 ms as a
                    // sign of where focus landed.
                    View paneDock = mPaneDocks.get(to.focus);

                    AnimatorSet spinAnimatorSet = new AnimatorSet();
                    spinAnimatorSet
                            .playTogether(ObjectAnimator.ofFloat(paneDock, "scaleX", 1.0f, 0.92f, 1.0f).setDuration(300),
                                    ObjectAnimator.ofFloat(paneDock, "scaleY", 1.0f, 0.92f, 1.0f).setDuration(300));
                    spinAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    spinAnimatorSet.addListener(new AnimatorListenerWrapper() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            AccordionPane paneFragment = mPaneFragments.get(to.focus);
                            // Отдаем данной панели фокус только после того, как анимация
                            // полностью завершится.
                            if (paneFragment != null) {
                                paneFragment.onFocusReceived();
                            }
                        }
                    });

                    // The pulse runs asynchronously, so all panes below get onAnimationEnd before
                    // the target pane receives focus in the pulse listener.
                    spinAnimatorSet.start();

                    for (Map.Entry<TvPane, AccordionPane> pane : mPaneFragments.entrySet()) {
                        AccordionPane paneView = pane.getValue();
                        paneView.onAnimationEnd();
                    }
                }
            }
        });
        int durationMs = 500;
        progressAnimator.setDuration(durationMs).setInterpolator(new AccelerateDecelerateInterpolator());

        progressAnimator.start();
    }

    @Override
    public void showProgress() {
        mMainProgressIndicator.show();
    }

    @Override
    public void showProgress(int messageRes) {
        mMainProgressIndicator.show(messageRes);
    }

    @Override
    public void dismissProgress() {
        mMainProgressIndicator.dismiss();
    }

    /**
     * The progress modal is dismissed first so it cannot cover the dialog. Only the first listener
     * is used, and with none the OK button just closes the dialog.
     */
    @Override
    public AlertDialog showError(int textResourceId, DialogInterface.OnClickListener... onClickListener) {
        dismissProgress();
        return new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(textResourceId)
                .setPositiveButton(R.string.button_label_ok, (onClickListener.length > 0 ? onClickListener[0] : null))
                .show();
    }

    /**
     * Same as the resource-id variant, but with a ready message text.
     */
    @Override
    public AlertDialog showError(String errorMessage, DialogInterface.OnClickListener... onClickListener) {
        dismissProgress();
        return new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.button_label_ok, (onClickListener.length > 0 ? onClickListener[0] : null))
                .show();
    }

    /**
     * The playback fragment gives focus back to the guide panes.
     */
    @Override
    public void onPlaybackRequestsBackground() {
        returnFocusFromVideo();
    }

    /**
     * The playback fragment takes focus; this is a no-op if there is no playback fragment.
     */
    @Override
    public void onPlaybackRequestsForeground() {
        moveFocusToVideo();
    }

    /**
     * The chooser dialog is tagged with its class name in the support fragment manager.
     */
    @Override
    public void showVodServiceChooser() {
        ServiceChooserDialogFragment
                .newInstance()
                .show(
                        getSupportFragmentManager(),
                        ServiceChooserDialogFragment.class.getSimpleName());
    }

    /**
     * The presenter is told about the chooser view and then returned as the chooser presenter. The
     * cast succeeds only if the presenter object also implements ServiceChooserContract.Presenter;
     * otherwise a ClassCastException is thrown here.
     */
    @Override
    public ServiceChooserContract.Presenter getServiceChooserPresenter(
            ServiceChooserContract.View view) {

        mPresenter.onServiceChooserStart(view);

        return (ServiceChooserContract.Presenter) mPresenter;
    }

    /**
     * The VOD-playing flag is cleared before the switch. REORDER_TO_FRONT brings an existing
     * VodGuideActivity in this task forward instead of stacking a new one.
     */
    @Override
    public void switchToVod() {
        mTvContext.setIsPlayingVodMovie(false);
        Intent vodIntent = new Intent(this, VodGuideActivity.class);
        vodIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(vodIntent);
    }

    /**
     * The extra tells the menu it was opened from the TV guide. Scene-transition options are only
     * built on Lollipop and later, since that call needs API 21.
     */
    private void startMenuActivity() {
        Intent appMenuIntent = App.getComponent().getAppMenuIntent();
        appMenuIntent.putExtra(AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE, AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE_TV_GUIDE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(appMenuIntent,
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(appMenuIntent);
        }
    }

    /**
     * Shows a small dialog that collects a channel number typed on the remote and passes it to the
     * presenter. Selection happens on OK, on enter or center release with non-empty text, or two
     * seconds after the last change.
     */
    public void startChannelNumberInput(int firstDigit) {
        final View promptView = LayoutInflater.from(this).inflate(R.layout.tv_channel_number_input, null);
        final EditText input = (EditText) promptView.findViewById(R.id.channel_number_input);
        input.setText(String.valueOf(firstDigit));
        // The cursor goes after the preset digit, so the next digit is appended.
        input.setSelection(1);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder
                .setView(promptView)
                .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                    dialog.dismiss();
                    mPresenter.onChannelSelectedByNumber(input.getText().toString());
                })
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                        // With empty text, enter and center are not consumed, so the dialog's
                        // default key handling applies.
                        if (TextUtils.isEmpty(input.getText().toString())) return false;

                        // Enter or center DOWN is consumed; selection happens only on release, so
                        // one press selects once.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                            mPresenter.onChannelSelectedByNumber(
                                    input.getText().toString());
                        }
                        return true;
                    }
                    return false;
                });

        final android.app.AlertDialog alert = alertDialogBuilder.create();
        Window window = alert.getWindow();
        // Without a window the dialog is never shown and no timer is started.
        if (window == null) return;

        // The soft keyboard stays hidden so digits come only from remote keys.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alert.show();

        // The size is set after show; the window layout is applied to the dialog that is now
        // showing.
        window.setLayout(Utils.dpToPx(this, 240), Utils.dpToPx(this, 180));

        // Channel will be changed automatically 2 seconds after the last input
        final ChannelInputMessageHandler channelInputMessageHandler
                = new ChannelInputMessageHandler(input, alert, mPresenter);
        // Any dismissal, whether by OK, cancel, back, enter or the timer, cancels a pending
        // auto-selection, so the channel is never selected twice or after a cancel.
        alert.setOnDismissListener(d -> channelInputMessageHandler.removeMessages(123));

        // Each change restarts the two-second countdown. Example: typing 1 then 2 within two
        // seconds selects "12" two seconds after the 2.
        input.addTextChangedListener(new TextWatcherWrapper() {
            @Override
            public void onTextChanged(
                    CharSequence charSequence,
                    int start,
                    int before,
                    int count) {
                super.onTextChanged(charSequence, start, before, count);
                channelInputMessageHandler.removeMessages(123);
                channelInputMessageHandler.sendEmptyMessageDelayed(123, 2000L);
            }
        });
        // Starts the countdown for the preset first digit, so a single digit is selected after two
        // seconds with no further input.
        channelInputMessageHandler.sendEmptyMessageDelayed(123, 2000L);
    }

    /**
     * Static nested handler, so it keeps no implicit reference to the activity. The no-argument
     * Handler constructor binds it to the looper of the creating thread, which is the main thread
     * here.
     */
    public static class ChannelInputMessageHandler extends Handler {

        private EditText mChannelNumberInput;
        private android.app.AlertDialog mDialog;
        private TvGuideContract.Presenter mPresenter;

        ChannelInputMessageHandler(
                EditText channelNumberInput,
                android.app.AlertDialog dialog,
                TvGuideContract.Presenter presenter) {
            this.mChannelNumberInput = channelNumberInput;
            this.mDialog = dialog;
            this.mPresenter = presenter;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mDialog.dismiss();
            mPresenter.onChannelSelectedByNumber(mChannelNumberInput.getText().toString());
        }
    }

    /* **************************************
     * Event bus messages handling
     * **************************************/

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvCategoryActionEvent event) {
        // A category action moves focus one pane right, to the channels.
        moveFocusRight();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvChannelActionEvent event) {
        // Channel and program actions from the panes are decided by the presenter.
        mPresenter.onChannelAction(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvRequestProgramPlaybackEvent event) {
        mPresenter.onProgramAction(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode =  ThreadMode.MAIN)
    public void event(LocaleChangedEvent event) {
        // on tablets and TV the activity is recreated to apply the new language
        if (!Utils.isPhoneDevice(this)) {
            // The sticky event is removed before recreate, so the new instance does not receive it
            // again when it registers in onStart. On phones it is left in place and ignored here.
            EventBus.getDefault().removeStickyEvent(event);
            recreate();
        }
    }

    /* **************************************
     * Tools methods
     * **************************************/

    /**
     * Moves focus to video player pane, if it is present.
     */
    private void moveFocusToVideo() {
        // The guide root becomes INVISIBLE, not GONE, so dock sizes are kept for returning.
        // mCurrentFocus is left as it is, so the same pane gets focus back.
        if (mVideoPlaybackFragment == null) return;

        mGuideRootView.setVisibility(View.INVISIBLE);
        mVideoPlaybackFragment.onFocusReceived();

        mTvContext.setTvGuideHidden(true);

        notifyOnPlaybackForeground();
    }

    /**
     * Return focus back to pane that currently has it.
     */
    private void returnFocusFromVideo() {
        // Does nothing unless both the focused pane and the playback fragment exist. Otherwise it
        // reverses moveFocusToVideo: the guide is shown, playback releases focus and the
        // remembered pane gets it.
        AccordionPane currentPane = mPaneFragments.get(mCurrentFocus);
        if (currentPane == null || mVideoPlaybackFragment == null) return;
        mGuideRootView.setVisibility(View.VISIBLE);
        mVideoPlaybackFragment.onFocusReleased();
        currentPane.onFocusReceived();

        notifyOnPlaybackBackground();
        mGuideRootView.requestLayout();

        mTvContext.setTvGuideHidden(false);
    }

    /**
     * Calls onPlaybackForeground() method for all panes, making them decorate themselves
     * accordingly.
     */
    private void notifyOnPlaybackForeground() {
        // Panes without a fragment are skipped.
        for (int pos = 0; pos < TvPane.values().length; pos++) {
            AccordionPane paneFragment = mPaneFragments.get(TvPane.values()[pos]);
            if (paneFragment != null) {
                paneFragment.onPlaybackForeground();
            }
        }
    }

    /**
     * Calls onPlaybackBackground() method for all panes, making them decorate themselves
     * accordingly.
     */
    private void notifyOnPlaybackBackground() {
        for (int pos = 0; pos < TvPane.values().length; pos++) {
            AccordionPane paneFragment = mPaneFragments.get(TvPane.values()[pos]);
            if (paneFragment != null) {
                paneFragment.onPlaybackBackground();
            }
        }
    }

    /**
     * Builds the scenes from the device's weight table, binds docks, finds or creates the five
     * fragments, applies the stored focus pane's weights without animation, and finally gives
     * focus to video, VOD or that pane.
     */
    @Override
    public void configure() {
        int [][] state;
        // Tablets and TV share one table, and every other device uses the phone table. The choice
        // comes from resource booleans.
        if (getResources().getBoolean(R.bool.isTabletDevice) || getResources().getBoolean(R.bool.isTvDevice)) {
            state = scenePaneWeightsForTvAndTablets;
        } else {
            state = scenePaneWeightsForPhones;
        }

        // Rows and columns are indexed by TvPane ordinal, so each table needs one row and one
        // column per TvPane value.
        for (TvPane grandPane : TvPane.values()) {
            GuideScene grandSceneState = new GuideScene(grandPane);
            mGuideStates.put(grandPane, grandSceneState);
            int currentRow = grandPane.ordinal();
            for (int currentColumn = 0; currentColumn < TvPane.values().length; currentColumn++) {
                TvPane pane = TvPane.values()[currentColumn];
                grandSceneState.states.put(pane, new PaneState(pane, state[currentRow][currentColumn]));
            }
        }

        mPaneDocks.put(TvPane.CATEGORIES, mCategoriesDock);
        mPaneDocks.put(TvPane.CHANNELS, mChannelsDock);
        mPaneDocks.put(TvPane.SCHEDULE, mScheduleDock);
        mPaneDocks.put(TvPane.PROGRAM, mProgramDock);

        FragmentManager fm = getSupportFragmentManager();

        // Находим фрагмент для обработки видеопотока
        if (fm.getFragments().isEmpty()) {
            // A playback fragment is created only when the fragment manager holds no fragments at
            // all. After recreation, the restored instances are looked up by tag.
            mVideoPlaybackFragment = new TvPlaybackFragment();
            fm.beginTransaction().replace(R.id.tv_guide_playback_placeholder,
                    mVideoPlaybackFragment, TvPlaybackFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            mVideoPlaybackFragment = (TvPlaybackFragment)
                    fm.findFragmentByTag(TvPlaybackFragment.class.getSimpleName());
        }

        // Находим фрагмент для обработки нажатий на вертикальную панель категорий
        TvCategoriesFragment categoriesFragment = (TvCategoriesFragment)
                fm.findFragmentByTag(TvCategoriesFragment.class.getSimpleName());
        if (categoriesFragment == null) {
            categoriesFragment = new TvCategoriesFragment();
            // commitAllowingStateLoss keeps the transaction from throwing if this runs after state
            // has been saved.
            fm.beginTransaction().replace(R.id.tv_categories_dock,
                    categoriesFragment, TvCategoriesFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        mPaneFragments.put(TvPane.CATEGORIES, categoriesFragment);

        // Находим фрагмент для обработки нажатий на вертикальную панель каналов
        TvChannelListFragment channelListFragment = (TvChannelListFragment)
                fm.findFragmentByTag(TvChannelListFragment.class.getSimpleName());
        if (channelListFragment == null) {
            channelListFragment = new TvChannelListFragment();
            // The overlay progress view is attached only to a newly created channel fragment,
            // before it is added.
            channelListFragment.attachOverlayProgressView(mOverlayProgressIndicatorView);
            fm.beginTransaction().replace(R.id.tv_channels_dock,
                    channelListFragment, TvChannelListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        mPaneFragments.put(TvPane.CHANNELS, channelListFragment);

        // Находим фрагмент для обработки нажатий на вертикальную панель расписания
        TvScheduleFragment scheduleFragment = (TvScheduleFragment)
                fm.findFragmentByTag(TvScheduleFragment.class.getSimpleName());
        if (scheduleFragment == null) {
            scheduleFragment = new TvScheduleFragment();
            fm.beginTransaction().replace(R.id.tv_schedule_dock,
                    scheduleFragment, TvScheduleFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        mPaneFragments.put(TvPane.SCHEDULE, scheduleFragment);

        // Находим фрагмент для обработки нажатий на вертикальную панель текущей передачи
        TvProgramFragment programFragment = (TvProgramFragment)
                fm.findFragmentByTag(TvProgramFragment.class.getSimpleName());
        if (programFragment == null) {
            programFragment = new TvProgramFragment();
            fm.beginTransaction().replace(R.id.tv_program_dock,
                    programFragment, TvProgramFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        mPaneFragments.put(TvPane.PROGRAM, programFragment);

        // Restores the pane focused last time. Its scene's weights are set directly, and no
        // animation callbacks reach the panes.
        mCurrentFocus = mTvContext.getFocusPane();
        GuideScene initialScene = mGuideStates.get(mCurrentFocus);
        if (initialScene != null) {
            for (TvPane pane : TvPane.values()) {
                ViewGroup paneDock = mPaneDocks.get(pane);
                if (paneDock != null) {
                    PaneState paneState = initialScene.states.get(pane);
                    if (paneState != null) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paneDock.getLayoutParams();
                        lp.weight = paneState.weight;
                        paneDock.setLayoutParams(lp);
                    }
                }
            }
        }
        // 3. Устанавливаем начальное состояние для всех панелей, которое относится к данной сцене.
        // Панели с нулевым весом в данной сцене будут в состоянии COLLAPSED, остальные - в FULL_SIZE
        // или SHRUNK в зависимости от их веса в других сценах.

        for (int pos = 0; pos < TvPane.values().length; pos++) {
            // A pane with weight 0 in the current scene starts COLLAPSED. Otherwise every other
            // scene row is compared with its weight, skipping the row of the current
            // scene. The last row with a different weight decides: a smaller weight there
            // gives FULL_SIZE, a larger one SHRUNK. It stays COLLAPSED if none differ. Example:
            // tablets with CHANNELS focused, categories weight 5 against rows 25, 0 and 0 ends
            // FULL_SIZE.
            AccordionPane paneFragment = mPaneFragments.get(TvPane.values()[pos]);
            if (paneFragment != null) {
                int paneWeight = state[mCurrentFocus.ordinal()][pos];
                PaneTransitionState transition = PaneTransitionState.COLLAPSED;
                if (paneWeight == 0) {
                    paneFragment.setInitialTransitionState(transition);
                } else {
                    for (int phase = 0; phase < TvPane.values().length; phase++) {
                        // The current scene's row is skipped because its weight is the one being
                        // compared.
                        if (phase == mCurrentFocus.ordinal()) continue;
                        if (state[phase][pos] < paneWeight) {
                            transition = PaneTransitionState.FULL_SIZE;
                        } else if (state[phase][pos] > paneWeight) {
                            transition = PaneTransitionState.SHRUNK;
                        }
                    }
                    paneFragment.setInitialTransitionState(transition);
                }
            }
        }

        // A playing TV program takes focus at once. A VOD movie in progress brings the VOD guide
        // forward without clearing its flag. Otherwise the restored pane gets focus.
        if (mTvContext.isPlayingTvProgram()) {
            moveFocusToVideo();
        } else if (mTvContext.isPlayingVodMovie()) {
            Intent vodIntent = new Intent(this, VodGuideActivity.class);
            vodIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(vodIntent);
        } else {
            AccordionPane currentPaneFragment = mPaneFragments.get(mCurrentFocus);
            if (currentPaneFragment != null) {
                currentPaneFragment.onFocusReceived();
            }
        }
    }

    /**
     * SINGLE_TOP reuses a login activity already on top. The extra asks it to reset the login, and
     * the guide is finished.
     */
    @Override
    public void logout() {
        Intent intent = new Intent(this, LoginImplActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(LoginImplActivity.INTENT_EXTRA_RESET_LOGIN, true);
        startActivity(intent);
        finish();
    }

    /**
     * Inner, non-static class so it can reach the activity's presenter. Only screen-on reaches the
     * presenter; screen-off is only logged.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is ignored before any string comparison.
            if (intent.getAction() == null) return;
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Timber.d("%s @ScreenReceiver.onReceive Screen went on", LogTopic.CURRENT);
                mPresenter.onScreenOn();

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Timber.d("%s @ScreenReceiver.onReceive Screen went off", LogTopic.CURRENT);
            }
        }
    }
}
