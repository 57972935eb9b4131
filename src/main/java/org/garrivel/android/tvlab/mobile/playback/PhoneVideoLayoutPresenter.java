/*
 * Drives the phone video area as a state machine over PhoneVideoState: INITIAL, HIDDEN, EMBEDDED,
 * FLOATING and FULLSCREEN. The current state lives in the shared TvGuideContext rather than in
 * this object. Events from menu actions, rotation, swipes, taps and back arrive through
 * onPresentationChangeEvent and onBackPressed. Each transition records a previous state, stores
 * the new one, calls the matching View transition and then adjusts the Window's action bar or
 * immersive mode. setView must be called before start, events or the touch toggles, since it
 * stores the view and builds the touch listeners. The class also answers VOD subscription queries,
 * switches VOD catalogues and builds the schedule date picker.
 */
package org.garrivel.android.tvlab.mobile.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.view.SwipeDismissTouchListener;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.model.WeekDayRange;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Represents controller layer of MVP pattern for video views on a handset
 */
public class PhoneVideoLayoutPresenter extends MvpBasePresenter<PhoneVideoLayoutContract.View>
                                       implements PhoneVideoLayoutContract.Presenter {
    private TvGuideContext mTvContext;
    private TvDataContract mMainDataSource;
    private final VodDataSourceProvider mVodDataSourceProvider;

    /**
     * When true, embedded playback hides the action bar and fullscreen-to-embedded keeps immersive
     * mode. It starts as true.
     */
    private boolean keepImmersiveMode;
    private SingleTapListener mSingleTapListener;
    private SwipeDismissTouchListener mGestureListener;
    /**
     * This is the state passed as "previous" in the last transition. It decides whether a new item
     * reopens floating and which window handling is used on fullscreen-to-portrait.
     */
    private PhoneVideoState mPreviousVideoState;

    private PhoneVideoLayoutContract.Window mWindow;
    private PhoneVideoLayoutContract.View mView;

    public PhoneVideoLayoutPresenter(@NonNull Context context,
                                     @NonNull PhoneVideoLayoutContract.Window window) {
        super(context, null);    //init by setView() now

        // Guide context, TV data source and VOD provider all come from the app component once, at
        // construction.
        mTvContext = App.getComponent().getTvGuideContext();
        mMainDataSource = App.getComponent().getTvDataSource();
        mVodDataSourceProvider = App.getComponent().getDataSourceProviderVod();
        keepImmersiveMode = true;
        // Starting at INITIAL rather than FLOATING means the first selected item opens embedded or
        // fullscreen, not floating.
        mPreviousVideoState = PhoneVideoState.INITIAL;
        mWindow = window;
    }

    @Override
    public void setKeepImmersiveMode(boolean enable) {
        keepImmersiveMode = enable;
    }

    @Override
    public void setView(@NonNull PhoneVideoLayoutContract.View view) {
        mView = view;
        // Both listeners are created here because the swipe listener needs the view's draggable
        // view. Only one of them is set on the touch overlay at a time.
        mSingleTapListener = new SingleTapListener(mContext);
        // Swipe callbacks turn a completed swipe into a DISMISSED event and a tap into the same
        // click handling as the tap listener.
        mGestureListener = new SwipeDismissTouchListener(mView.getDraggableView(),  null,
                         new SwipeToDismissCallbacks());
    }

    @Override
    public void start() {
        super.start();
        // restore immersive mode if applicable
        PhoneVideoState state = mTvContext.getCurrentPhoneVideoPresentation();
        boolean isPortrait =
            mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // If a visible presentation was saved but the context says nothing is playing, the flag is
        // set again so it matches the player on screen.
        if (!(mTvContext.isPlayingTvProgram()) &&
             state != PhoneVideoState.HIDDEN &&
             state != PhoneVideoState.INITIAL)
            mTvContext.setIsPlayingTvProgram(true);

        if (isPortrait) {
            switch (state) {
                case EMBEDDED:
                    mView.initEmbedded();
                    mWindow.toggleActionBar(!keepImmersiveMode);
                    break;
                case FLOATING:
                    mView.initFloating();
                    break;
                case FULLSCREEN:
                    // A fullscreen state saved in landscape is shown embedded in portrait. It is
                    // stored as EMBEDDED with FULLSCREEN as the previous state, and the action bar
                    // is hidden.
                    mView.initEmbedded();
                    changeVideoState(PhoneVideoState.FULLSCREEN, PhoneVideoState.EMBEDDED);
                    mWindow.toggleActionBar(false);
                    break;
                default:  // INITIAL, HIDDEN
                    // INITIAL and HIDDEN both end as HIDDEN, and the old state is recorded as
                    // previous. For example, INITIAL becomes HIDDEN with a previous of INITIAL.
                    changeVideoState(state, PhoneVideoState.HIDDEN);
                    mView.initHidden();
                    break;
            }
        } else {
            switch (state) {
                case INITIAL:
                    // INITIAL is normalised to HIDDEN and then falls into the HIDDEN case for the
                    // same init.
                    changeVideoState(state, PhoneVideoState.HIDDEN);
                    // fallthrough
                case HIDDEN:
                    mView.initHidden();
                    break;
                default:  // EMBEDDED, FLOATING, FULLSCREEN
                    // Any visible state becomes FULLSCREEN in landscape, with EMBEDDED recorded as
                    // previous even when it was FLOATING. A later rotation to portrait therefore
                    // takes the non-floating branch.
                    changeVideoState(PhoneVideoState.EMBEDDED, PhoneVideoState.FULLSCREEN);
                    mView.initFullScreen();
                    mWindow.toggleImmersiveMode(true);
            }
        }
    }

    @Override
    public void onPresentationChangeEvent(PhoneVideoEvent event) {
        // The state is read fresh from the shared context on every call, so events see changes
        // made by start, back or other presenters.
        PhoneVideoState state = mTvContext.getCurrentPhoneVideoPresentation();

        boolean isPortrait =
            mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // INITIAL has no body and falls into HIDDEN. In every state, an event without a case
        // leaves the state and views unchanged.
        switch (state) {

            // manage state changes
            case INITIAL:
                // manage immersive mode and actionBar show / hide here
            case HIDDEN:  {
                switch (event) {
                    case ITEM_TO_PLAY_SELECTED:
                        // A previous state of FLOATING means the last video was dismissed from the
                        // floating window. For example, FLOATING then DISMISSED gives HIDDEN with
                        // a previous of FLOATING, so the next item opens floating again.
                        if (mPreviousVideoState == PhoneVideoState.FLOATING) {
                            changeVideoState(state, PhoneVideoState.FLOATING);
                            mView.hiddenToFloating();
                        } else if (isPortrait) {
                            changeVideoState(state, PhoneVideoState.EMBEDDED);
                            mView.hiddenToEmbedded();

                            // The action bar is hidden only when immersive mode is preferred;
                            // otherwise it is left as it is.
                            if (keepImmersiveMode)
                                mWindow.toggleActionBar(false);
                        } else {
                            changeVideoState(state, PhoneVideoState.FULLSCREEN);
                            mView.hiddenToFullScreen();
                            mWindow.toggleActionBar(false);
                        }
                        break;
                }
                break;
            }
            case EMBEDDED: {
                switch (event) {
                    case ROTATED_TO_LANDSCAPE:
                        changeVideoState(state, PhoneVideoState.FULLSCREEN);
                        mView.embeddedToFullScreen();
                        mWindow.toggleImmersiveMode(true);
                        break;

                    case DISMISSED:
                        changeVideoState(state, PhoneVideoState.HIDDEN);
                        mView.embeddedToHidden();
                        mWindow.toggleActionBar(true);
                        break;

                    case FLOATING_REQUESTED:
                        changeVideoState(state, PhoneVideoState.FLOATING);
                        mView.embeddedToFloating();
                        mWindow.toggleActionBar(true);
                        break;
                }
                break;
            }

            case FULLSCREEN: {
                switch (event) {
                    case ROTATED_TO_PORTRAIT:
                        // This arises after tapping the floating window in landscape, which goes
                        // to FULLSCREEN with a previous of FLOATING. Both branches land on
                        // EMBEDDED and differ only in window handling; with keepImmersiveMode
                        // false, this branch changes neither bar nor immersive mode.
                        if (mPreviousVideoState == PhoneVideoState.FLOATING) {
                            changeVideoState(state, PhoneVideoState.EMBEDDED);
                            mView.fullScreenToEmbedded();
                            //Show the UI if already hidden
                            if (keepImmersiveMode) {
                                mWindow.toggleImmersiveMode(false);
                            }
                            //Hide action bar if not hidden
                            if (keepImmersiveMode) {
                                mWindow.toggleActionBar(false);
                            }
                        } else {
                            changeVideoState(state, PhoneVideoState.EMBEDDED);
                            mView.fullScreenToEmbedded();
                            //Hide the system UI if already shown
                            mWindow.toggleImmersiveMode(keepImmersiveMode);
                            mWindow.toggleActionBar(!keepImmersiveMode);
                        }
                        break;

                    case DISMISSED:
                        changeVideoState(state, PhoneVideoState.HIDDEN);
                        mView.fullScreenToHidden();
                        mWindow.toggleActionBar(true);
                        break;

                    case FLOATING_REQUESTED:
                        changeVideoState(state, PhoneVideoState.FLOATING);
                        mView.fullScreenToFloatingLandscape();
                        mWindow.toggleActionBar(true);
                        break;
                }
                break;
            }
            case FLOATING: {
                switch (event) {
                    case ROTATED_TO_PORTRAIT:
                        // Rotating keeps FLOATING but records FLOATING as previous, so a later
                        // dismissal and reselection still reopens floating.
                        changeVideoState(state, PhoneVideoState.FLOATING);
                        mView.floatingLandscapeToPortrait();
                        break;

                    case ROTATED_TO_LANDSCAPE:
                        changeVideoState(state, PhoneVideoState.FLOATING);
                        mView.floatingPortraitToLandscape();
                        break;

                    case DISMISSED:
                        // The action bar is not touched here, because entering floating already
                        // showed it.
                        changeVideoState(state, PhoneVideoState.HIDDEN);
                        mView.floatingToHidden();
                        break;

                    case FLOATING_TAPPED:
                        // A tap on the floating window expands it to the presentation that suits
                        // the current orientation.
                        if (isPortrait)    {
                            changeVideoState(state, PhoneVideoState.EMBEDDED);
                            mView.floatingPortraitToEmbedded();
                            mWindow.toggleActionBar(!keepImmersiveMode);
                        } else {
                            changeVideoState(state, PhoneVideoState.FULLSCREEN);
                            mView.floatingLandscapeToFullScreen();
                            mWindow.toggleActionBar(false);
                        }
                        break;
                }
                break;
            }

        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only in FULLSCREEN and EMBEDDED, which both go to HIDDEN with the
        // action bar shown. FLOATING, HIDDEN and INITIAL return false.
        PhoneVideoState state = mTvContext.getCurrentPhoneVideoPresentation();
        switch (state) {
            case FULLSCREEN:
                changeVideoState(state, PhoneVideoState.HIDDEN);
                mView.fullScreenToHidden();
                mWindow.toggleActionBar(true);
                return true;
            case EMBEDDED:
                changeVideoState(state, PhoneVideoState.HIDDEN);
                mView.embeddedToHidden();
                mWindow.toggleActionBar(true);
                return true;
        }
        return false;
    }

    @Override
    public Point getVideoContainerSize() {
        // The Point returned by the view is filled in place and returned as the same object.
        Point videoContainerSize = mView.getVideoContainerSize();
        if (videoContainerSize.x < 0 || videoContainerSize.y < 0) {
            // have to figure out the values
            @SuppressWarnings("deprecation")
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            PhoneVideoState state = mTvContext.getCurrentPhoneVideoPresentation();

            boolean isPortrait = mContext.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT;
            if (isPortrait) {
                switch (state) {
                    case FLOATING:
                        // In portrait, floating takes half the screen width and a 16:9 height. For
                        // example, a 1080 px wide screen gives x = 540 and y = round(540 * 16 / 9)
                        // = 960. Other states give 1080 by 1920.
                        videoContainerSize.x = metrics.widthPixels / 2;
                        videoContainerSize.y = Math.round(videoContainerSize.x * 16.0f / 9.0f);
                        break;
                    default:
                        videoContainerSize.x = metrics.widthPixels;
                        videoContainerSize.y = Math.round(videoContainerSize.x * 16.0f / 9.0f);
                        break;
                }
            } else {
                // In landscape, x takes the display height and y the display width. A 2340 by 1080
                // metric gives x = 1080 and y = 2340.
                videoContainerSize.x = metrics.heightPixels;
                videoContainerSize.y = metrics.widthPixels;
            }
        }
        return videoContainerSize;
    }

    // -------------------------------------------------------------------------------------------
    // Vod
    // -------------------------------------------------------------------------------------------

    @Override
    public boolean isVodSubscribed() {
        // This reads the subscriptions of the current user settings on each call, so the result
        // tracks later settings changes.
        return mMainDataSource.getUserSettings().getSubscriptions().contains(
                        UserService.Subscription.VOD);
    }

    @Override
    public boolean isExtraVodSubscribed() {
        return mMainDataSource.getUserSettings().getSubscriptions().contains(
                UserService.Subscription.EXTRA_VOD);
    }

    @Override
    public void switchToVodMain() {
        mTvContext.setIsPlayingVodMovie(false);
        // Ordinal 0 is the main catalogue and 1 the extra one, matching the comparison in
        // isMainVodSelected. The VOD-playing flag is cleared before the switch.
        mVodDataSourceProvider.switchDataContext(0);
    }

    @Override
    public void switchToVodExtra() {
        mTvContext.setIsPlayingVodMovie(false);
        mVodDataSourceProvider.switchDataContext(1);
    }

    @Override
    public boolean isMainVodSelected() {
        return mVodDataSourceProvider.getDataContextOrdinal() == 0;
    }

    @Override
    public void expandMore() {
        // FLOATING_REQUESTED acts only in EMBEDDED or FULLSCREEN, and DISMISSED also acts in
        // FLOATING. In any other state, both events are ignored.
        if (!VodGuideContext.PLAY_ERROR.b())
            onPresentationChangeEvent( PhoneVideoEvent.FLOATING_REQUESTED);
        else
            onPresentationChangeEvent( PhoneVideoEvent.DISMISSED);
    }
    @Override
    public void close() {
        onPresentationChangeEvent( PhoneVideoEvent.DISMISSED);
    }

    // ------------------------------------------------------------------------------------
    // private methods / areas
    // ------------------------------------------------------------------------------------

    private void changeVideoState(PhoneVideoState previousState, PhoneVideoState newState) {
        // The caller chooses what to record as previous, which is not always the state being left;
        // start passes EMBEDDED for any visible state.
        mPreviousVideoState = previousState;
        mTvContext.setCurrentPhoneVideoPresentation(newState);
    }

    @Override
    public void toggleGestureListener(boolean enable) {
        // The overlay holds one listener. Enabling one replaces the other, and disabling either
        // clears whichever is set.
        mView.getTouchOverlay().setOnTouchListener(enable ? mGestureListener : null);
    }

    @Override
    public void toggleSingleTouchListener(boolean enable) {
        mView.getTouchOverlay().setOnTouchListener(enable ? mSingleTapListener : null);
    }

    /**
     * Only a floating video consumes a tap, by expanding it. Otherwise it returns false, and the
     * callers show the video controls.
     */
    private boolean onVideoViewClicked() {
        PhoneVideoState state = mTvContext.getCurrentPhoneVideoPresentation();
        switch (state) {
            case FLOATING:
                onPresentationChangeEvent( PhoneVideoEvent.FLOATING_TAPPED);
                return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------------------------
    // Gestures
    // -------------------------------------------------------------------------------------------

    @MainThread
    private class SwipeToDismissCallbacks implements SwipeDismissTouchListener.Callbacks {

        @MainThread
        @Override
        public boolean canDismiss(Object token) {
            // Every swipe on the draggable view may complete a dismissal.
            return true;
        }

        @MainThread
        @Override
        public void onDismiss(View view, Object token) {
            onPresentationChangeEvent( PhoneVideoEvent.DISMISSED);
        }

        @MainThread
        @Override
        public void onSingleTap(View view) {
            if (!onVideoViewClicked())
                mView.showVideoControls();
        }
    }

    /* SingleTapListener */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        GestureDetector mGestureDetector;

        SingleTapListener(Context context) {
            // The listener is its own gesture callback, so the detector reports back to onDown
            // below.
            mGestureDetector = new GestureDetector(context, this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning the detector's result passes on the true from onDown, which keeps the rest
            // of the gesture coming to this listener.
            return mGestureDetector.onTouchEvent(motionEvent);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // This reacts on the first touch down rather than a confirmed tap, so the start of any
            // touch, even a drag, expands the floating video or shows the controls.
            if (!onVideoViewClicked())
                mView.showVideoControls();
            return true;
        }
    }

    // -------------------------------------------------------------------------------------------
    // Schedule help
    // -------------------------------------------------------------------------------------------

    @Override
    public CalendarDatePickerDialogFragment createDatePicker(MenuItem menuItem) {
        // The first and last days of the guide's week range bound the selectable dates.
        WeekDayRange range = mMainDataSource.getWeekDayRange();

        MonthAdapter.CalendarDay startDate = new MonthAdapter.CalendarDay(range.getFirstDay()
                .toDateTime((LocalTime) null).getMillis());
        MonthAdapter.CalendarDay endDate = new MonthAdapter.CalendarDay(range.getLastDay()
                .toDateTime((LocalTime) null).getMillis());

        LocalDate browsingDate = mTvContext.getBrowsingDate();

        return new CalendarDatePickerDialogFragment()
                .setDateRange(startDate, endDate)
                .setPreselectedDate(browsingDate.getYear(), browsingDate.getMonthOfYear() - 1,
                                    browsingDate.getDayOfMonth())
                .setOnDateSetListener(
                        new OnScheduleDateSetListener(range));
    }

    /**
     * On date set for the schedule date
     */
    private class OnScheduleDateSetListener implements CalendarDatePickerDialogFragment.OnDateSetListener {

        /**
         * The range is captured when the picker is built, so a later change to the data source's
         * range does not affect this dialog.
         */
        private final WeekDayRange mArchiveDateRange;

        public OnScheduleDateSetListener(WeekDayRange archiveDateRange) {
            this.mArchiveDateRange = archiveDateRange;
        }

        @Override
        public void onDateSet(CalendarDatePickerDialogFragment calendarDatePickerDialog,
                              int year, int monthOfYear, int dayOfMonth) {
            // The month is converted back to Joda's one-based numbering, so month 2 from the
            // picker becomes March.
            LocalDate date = new LocalDate(year, monthOfYear + 1, dayOfMonth);

            // check that user has selected date held in archive
            TvGuideWeekDay weekDay = mArchiveDateRange.findWeekDay(date);
            // A date inside the picker bounds but missing from the archive range is ignored.
            if (weekDay == null) {
                return; // no date found
            }

            // only send event if new date is not current date
            if (!mTvContext.getBrowsingDate().equals(weekDay.getDate())) {
                // An event is posted only when the chosen day differs from the current browsing
                // date, so re-picking the same day does nothing.
                EventBus.getDefault().post(new TvWeekDaySelectedEvent(mTvContext,
                        weekDay, true));
            }
        }
    }
}
