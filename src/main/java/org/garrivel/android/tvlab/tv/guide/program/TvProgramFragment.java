/*
 * Shows the details of one TV program inside an accordion pane: a poster slideshow, title, times,
 * ratings, credits gallery and digest, plus a week-days list beside them. onCreateView builds a
 * presenter around the inner MvpProgramView, and the presenter pushes content back through that
 * view's chained show methods. EventBus events for program selection, context updates and previous
 * or next day are forwarded to the presenter. Pane animation callbacks track the transition state,
 * which gates the slideshow and isVisible and is passed on to the presenter and the week-days
 * adapter. D-pad keys move focus between the contents section and the week-days list, scroll the
 * contents, and open search or request playback.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.framework.fragment.MvpEventBusFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.view.PosterSlideShowTask;
import org.garrivel.android.tvlab.framework.view.PosterSwitcherRequestListener;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionPane;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramCredit;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.schedule.TvNextDayRequestedEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvPreviousDayRequestedEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvProgramSelectedEvent;
import org.garrivel.android.tvlab.tv.guide.search.TvProgramSearchDialog;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaysAdapter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TvProgramFragment extends MvpEventBusFragment<TvProgramContract.Presenter>
        implements
        AccordionPane {

    public static final String TAG = "TvProgramFragment";

    /**
     * Shown only while the contents section holds focus (mFocusIndex 1) and hidden when the
     * week-days list or nothing holds it.
     */
    @BindView(R.id.tv_program_focus_indicator)
    View mFocusIndicator;

    @BindView(R.id.tv_program_general_progress)
    ProgressModalView mGeneralProgressModalView;

    @BindView(R.id.tv_program_picture)
    ViewSwitcher mPosterViewSwitcher;

    @BindView(R.id.tv_program_scroll)
    ScrollView mContentsScroll;

    @BindView(R.id.tv_program_contents)
    ViewGroup mContentsContainer;

    @BindView(R.id.tv_program_no_data_banner)
    View mNoDataBanner;

    @BindView(R.id.tv_program_search_button)
    ImageView mSearchButton;

    @BindView(R.id.tv_program_title)
    TextView mTitleView;

    @BindView(R.id.tv_program_details)
    TextView mDetailsView;

    @BindView(R.id.tv_program_description)
    TextView mDescriptionView;

    @BindView(R.id.tv_program_begin_time)
    TextView mBeginTimeView;

    @BindView(R.id.tv_program_end_time_date)
    TextView mEndTimeDateView;

    @BindView(R.id.tv_program_week_days)
    RecyclerView mWeekDaysListView;

    @BindView(R.id.tv_program_status_record)
    View mRecordIndicatorView;

    @BindView(R.id.tv_program_status_live)
    View mLiveIndicatorView;

    @BindView(R.id.tv_program_progress)
    ProgressBar mTimeProgressView;

    @BindView(R.id.tv_program_digest_gallery)
    RecyclerView mPhotoGallery;

    @BindView(R.id.tv_program_top_banner_video_quality)
    TextView mVideoQualityView;

    @BindView(R.id.tv_program_top_banner_age_limitation)
    TextView mAgeLimitationView;

    @BindView(R.id.tv_program_digest_top_banner_kinopoisk_logo)
    ImageView mKinopoiskLogoView;

    @BindView(R.id.tv_program_digest_top_banner_kinopoisk_rate)
    TextView mKinopoiskRateView;

    @BindView(R.id.tv_program_top_banner_imdb_logo)
    ImageView mImdbLogoView;

    @BindView(R.id.tv_program_top_banner_imdb_rate)
    TextView mImdbRateView;

    @BindView(R.id.tv_program_digest_line_short_data)
    TextView mCompactDigest;

    @BindView(R.id.tv_program_roles_short)
    TextView mRolesShort;

    /**
     * Created only when there are two or more posters; stopPosterSlideShow ends it by
     * unsubscribing.
     */
    private PosterSlideShowTask mPosterSlideShowTask;

    /**
     * Set in onCreateView and given the presenter and the transition state; onAnimationEnd uses it
     * with no null check, so it relies on the view having been created.
     */
    private TvWeekDaysAdapter mWeekdaysListAdapter;
    /**
     * Kept so onAnimationUpdate can ask for the visible row range on every frame.
     */
    private LinearLayoutManager mWeekdaysListLayoutManager;

    /**
     * NONE means no animation is running; onAnimationStart sets it and onAnimationEnd resets it,
     * so update callbacks outside an animation do nothing.
     */
    private PaneAnimationCourse mAnimationCourse = PaneAnimationCourse.NONE;
    /**
     * The container sets the first value and each finished animation updates it; FULL_SIZE makes
     * isVisible true, and FULL_SIZE or SHRUNK lets the poster slideshow start, so a null state
     * blocks the slideshow.
     */
    private PaneTransitionState mTransitionState;

    /**
     * Set to 1 when focus is received or on LEFT key-up, to 2 on RIGHT key-up, and back to 0 when
     * focus is released.
     */
    private int mFocusIndex = 0;                    // 0 - not, 1 - program contents section, 2 - week days list
    /**
     * While true, a center or enter key-up opens the search dialog instead of requesting playback;
     * it never becomes true when the search option is off.
     */
    private boolean mIsSearchButtonSelected = false;

    /**
     * May be set before the view exists, so onCreateView passes it to the adapter and replays
     * onFocusReceived.
     */
    private boolean mGotFocus;
    /**
     * Cleared on pause and when playback comes to the foreground; startPosterSlideShow refuses to
     * run while it is false.
     */
    private boolean mIsAtForeground = false;

    /**
     * Inner class, so the presenter writes straight into this fragment's bound views and reads its
     * focus and transition fields.
     */
    private MvpProgramView mMvpProgramView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tv_program_fragment, container, false);

        // Binding must come before the view wrapper and presenter are created, because both rely
        // on the bound fields.
        ButterKnife.bind(this, view);

        mMvpProgramView = new MvpProgramView();

        // A new presenter is made on every view creation, each holding a fresh MvpProgramView.
        mPresenter = new TvProgramPresenter(getContext(), mMvpProgramView);

        //  Week days list

        mWeekdaysListLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);

        mWeekDaysListView.setLayoutManager(mWeekdaysListLayoutManager);
        // The current focus flag is handed over so the list can draw its first state to match.
        mWeekdaysListAdapter = new TvWeekDaysAdapter(getContext(), mPresenter, mGotFocus);

        mWeekDaysListView.setAdapter(mWeekdaysListAdapter);

        // Lets the description scroll inside its own bounds instead of growing the layout.
        mDescriptionView.setMovementMethod(new ScrollingMovementMethod());

        // With search off the button is hidden, and selectSearchButton returns early, so
        // mIsSearchButtonSelected stays false and a center press always means playback.
        if (BusinessRule.OPTION_SEARCH_PROGRAM.no()) mSearchButton.setVisibility(View.GONE);

        // Focus that arrived before the views existed only set the flag, because onFocusReceived
        // stopped at the null views; replaying it now shows the indicator and highlights search.
        if (mGotFocus) onFocusReceived();

        return view;
    }

    @Override
    public void setInitialTransitionState(PaneTransitionState transitionState) {
        mTransitionState = transitionState;
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
        mAnimationCourse = animationCourse;
    }

    @Override
    public void onAnimationEnd() {
        // Maps the finished course to the resulting state: GROW gives FULL_SIZE, APPEAR and SHRINK
        // give SHRUNK, DISAPPEAR gives COLLAPSED; NONE leaves the state unchanged.
        switch (mAnimationCourse) {
            case GROW:
                mTransitionState = PaneTransitionState.FULL_SIZE;
                break;
            case APPEAR:
            case SHRINK:
                mTransitionState = PaneTransitionState.SHRUNK;
                break;
            case DISAPPEAR:
                mTransitionState = PaneTransitionState.COLLAPSED;
                break;
        }
        // The state is pushed to the presenter and adapter only when an animation actually ran, so
        // a stray end callback causes no rebind.
        if (mAnimationCourse != PaneAnimationCourse.NONE) {
            mPresenter.setTransitionState(mTransitionState);
            mWeekdaysListAdapter.setTransitionState(mTransitionState);
            mWeekdaysListAdapter.notifyDataSetChanged();
        }
        // Reset so update callbacks that arrive after the end are ignored.
        mAnimationCourse = PaneAnimationCourse.NONE;
    }

    @Override
    public void onAnimationUpdate(float fraction) {
        if (mAnimationCourse == PaneAnimationCourse.NONE) return;
        // apply animation to items
        if (mAnimationCourse != PaneAnimationCourse.APPEAR &&
                mAnimationCourse != PaneAnimationCourse.DISAPPEAR) {
            int firstVisibleItemPosition =
                    mWeekdaysListLayoutManager.findFirstVisibleItemPosition();
            // NO_POSITION means the list is empty or not laid out, so there are no rows to animate
            // this frame.
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) return;
            int lastVisibleItemPosition = mWeekdaysListLayoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                TvWeekDaysAdapter.TvWeekDayViewHolder tvWeekDayViewHolder =
                        (TvWeekDaysAdapter.TvWeekDayViewHolder)
                                mWeekDaysListView.findViewHolderForAdapterPosition(i);
                // A visible position may have no bound holder yet, and such rows are skipped.
                if (tvWeekDayViewHolder != null)
                    tvWeekDayViewHolder.applyAnimationTransition(mAnimationCourse, fraction);
            }
            // Rebinds the whole list each frame so row content follows the animated fraction.
            if (mWeekdaysListAdapter != null) mWeekdaysListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFocusReceived() {
        mGotFocus = true;
        // Focus always lands on the contents section first, with the search button highlighted.
        mFocusIndex = 1;
        // Before onCreateView the views are null; the flags are still recorded so onCreateView can
        // replay this call.
        if (mFocusIndicator == null || mSearchButton == null) return;
        mFocusIndicator.setVisibility(View.VISIBLE);
        selectSearchButton();
    }

    @Override
    public void onFocusReleased() {
        mGotFocus = false;
        // The adapter is told only if the week-days list held focus; releasing from the contents
        // section needs just the indicator and button reset.
        if (mFocusIndex == 2 && mWeekdaysListAdapter != null)
            mWeekdaysListAdapter.onFocusReleased();
        mFocusIndex = 0;
        if (mFocusIndicator == null || mSearchButton == null) return;
        mFocusIndicator.setVisibility(View.INVISIBLE);
        deselectSearchButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsAtForeground = false;
        // Pausing stops the slideshow and the adapter; onResume restarts both.
        if (mMvpProgramView != null) mMvpProgramView.stopPosterSlideShow();
        if (mWeekdaysListAdapter != null) mWeekdaysListAdapter.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsAtForeground = true;
        // The flag is set first because startPosterSlideShow refuses to run while mIsAtForeground
        // is false; the presenter supplies the current poster list.
        if (mMvpProgramView != null && mPresenter != null)
            mMvpProgramView.startPosterSlideShow(mPresenter.getPosterUris());
        if (mWeekdaysListAdapter != null) mWeekdaysListAdapter.onStart();
    }

    @Override
    public void onPlaybackForeground() {
        // Playback covering the pane is treated like going to the background: the slideshow stops,
        // and onPlaybackBackground restarts it with the presenter's current poster list.
        mIsAtForeground = false;
        if (mMvpProgramView != null) mMvpProgramView.stopPosterSlideShow();
    }

    @Override
    public void onPlaybackBackground() {
        mIsAtForeground = true;
        if (mMvpProgramView != null && mPresenter != null)
            mMvpProgramView.startPosterSlideShow(mPresenter.getPosterUris());
    }

    /**
     * Selection is shown only by swapping in the bold icon; nothing happens when search is off or
     * the view is not bound.
     */
    private void selectSearchButton() {
        if (mSearchButton == null) return;
        if (BusinessRule.OPTION_SEARCH_PROGRAM.no()) return;
        mIsSearchButtonSelected = true;
        mSearchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_bold));
    }

    private void deselectSearchButton() {
        if (BusinessRule.OPTION_SEARCH_PROGRAM.no()) return;
        mIsSearchButtonSelected = false;
        // Switches to the disabled icon so the button no longer looks selected.
        mSearchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_bold_disabled));
    }

    /**
     * A negative direction (UP) selects and anything else deselects, so scrolling down moves the
     * highlight off search and scrolling up brings it back.
     */
    private void toggleSearchButton(int direction) {
        if (direction < 0)
            selectSearchButton();
        else
            deselectSearchButton();
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        // Without an activity there is no fragment manager for the dialog, so the key is left
        // unhandled.
        if (getActivity() == null) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (BusinessRule.OPTION_SEARCH_PROGRAM.yes())
                    TvProgramSearchDialog.newInstance(true)
                            .show(getActivity().getSupportFragmentManager(),
                                    TvProgramSearchDialog.class.getSimpleName());
                // A long center press is consumed even when the search option is off and no dialog
                // opens.
                return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        // Several cases split work between ACTION_DOWN and ACTION_UP of the same key.
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                // In the contents section each key-down scrolls by 64 pixels, UP giving -64 and
                // DOWN +64, and moves the search highlight to match.
                if (mFocusIndex == 1 && action == KeyEvent.ACTION_DOWN) {
                    mContentsScroll.scrollBy(0, (keyCode == KeyEvent.KEYCODE_DPAD_UP) ?
                            -64 : 64);
                    toggleSearchButton(keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                } else if (mFocusIndex == 2 && mWeekdaysListAdapter != null &&
                        action == KeyEvent.ACTION_DOWN) {
                    // In the week-days list the adapter moves its own selection.
                    mWeekdaysListAdapter.handleDirectionDpadKey(keyCode);
                }
                // UP and DOWN are always consumed, even while the pane has no focus.
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Leaving the list takes two events: key-down releases the adapter's focus, and
                // key-up moves focus back to the contents and restores the indicator and search
                // highlight.
                if (mFocusIndex == 2) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (mWeekdaysListAdapter != null) mWeekdaysListAdapter.onFocusReleased();
                    } else {
                        mFocusIndex = 1;
                        mFocusIndicator.setVisibility(View.VISIBLE);
                        selectSearchButton();
                    }
                    return true;
                }
                // LEFT outside the week-days list is returned unhandled to the caller.
                return false;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Mirrors LEFT: key-down gives the adapter focus, and key-up sets mFocusIndex to
                // 2, hides the indicator and removes the search highlight.
                if (mFocusIndex == 1) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (mWeekdaysListAdapter != null) mWeekdaysListAdapter.onFocusReceived();
                    } else if (action == KeyEvent.ACTION_UP) {
                        mFocusIndex = 2;
                        mFocusIndicator.setVisibility(View.INVISIBLE);
                        deselectSearchButton();
                    }
                    return true;
                }
                return false;

            default:
                // Only the key-up of center or enter acts here, and only while the pane holds
                // focus; everything else goes back unhandled.
                if (action != KeyEvent.ACTION_UP) return false;
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER &&
                        keyCode != KeyEvent.KEYCODE_ENTER) return false;
                if (!mGotFocus) return false;

                // The highlighted search button opens the search dialog; otherwise the press asks
                // the presenter to play the program.
                if (mIsSearchButtonSelected) {
                    if (BusinessRule.OPTION_SEARCH_PROGRAM.yes() && getActivity() != null)
                        TvProgramSearchDialog.newInstance(true)
                                .show(getActivity().getSupportFragmentManager(),
                                        TvProgramSearchDialog.class.getSimpleName());
                } else
                    mPresenter.onProgramPlaybackRequested();

                return true;
        }
    }

    /**
     * Delivered on the main thread, since the presenter's response can touch views; the selected
     * program is forwarded as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvProgramSelectedEvent selectedEvent) {
        mPresenter.onProgramSelected(selectedEvent.getSelectProgram());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent updateContextEvent) {
        mPresenter.onUpdateContext(updateContextEvent);
    }

    /**
     * Day navigation carries the current week day in the event, and the presenter works out the
     * neighbouring day.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvPreviousDayRequestedEvent previousDayRequestedEvent) {
        mPresenter.onPreviousDayRequested(previousDayRequestedEvent.getWeekDay());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvNextDayRequestedEvent nextDayRequestedEvent) {
        mPresenter.onNextDayRequested(nextDayRequestedEvent.getWeekDay());
    }

    /**
     * This pane wires up no navigation on the RxEventBus.
     */
    @Override
    public void configureNavigation(RxEventBus rxEventBus) {
    }

    /**
     * Implements the presenter's view contract on top of MvpBaseView; most show methods return
     * this so the presenter can chain calls.
     */
    private class MvpProgramView
            extends
            MvpBaseView
            implements
            TvProgramContract.View {

        MvpProgramView() {
            super(TvProgramFragment.this.getContext());
        }

        @Override
        public ProgressModalView getProgressModal() {
            return mGeneralProgressModalView;
        }

        /**
         * A SHRUNK or COLLAPSED pane counts as not visible; only FULL_SIZE does.
         */
        @Override
        public boolean isVisible() {
            return mTransitionState == PaneTransitionState.FULL_SIZE;
        }

        @Override
        public MvpProgramView showProgramDisposition(TvProgramDisposition disposition) {
            // LIVE shows only the live marker and RECORD only the record marker; any other
            // disposition hides both. INVISIBLE keeps their layout space.
            switch (disposition) {
                case LIVE:
                    mLiveIndicatorView.setVisibility(View.VISIBLE);
                    mRecordIndicatorView.setVisibility(View.INVISIBLE);
                    break;
                case RECORD:
                    mLiveIndicatorView.setVisibility(View.INVISIBLE);
                    mRecordIndicatorView.setVisibility(View.VISIBLE);
                    break;
                default:
                    mLiveIndicatorView.setVisibility(View.INVISIBLE);
                    mRecordIndicatorView.setVisibility(View.INVISIBLE);
                    break;
            }
            return this;
        }

        @Override
        public MvpProgramView showTitle(String title) {
            mTitleView.setText(title);
            return this;
        }

        @Override
        public MvpProgramView showDetails(String details) {
            // A null value collapses the view with GONE, so the layout closes up around it.
            if (details != null) {
                mDetailsView.setVisibility(View.VISIBLE);
                mDetailsView.setText(details);
            } else mDetailsView.setVisibility(View.GONE);
            return this;
        }

        @Override
        public MvpProgramView showDescription(String description) {
            if (description != null) {
                mDescriptionView.setVisibility(View.VISIBLE);
                mDescriptionView.setText(description);
            } else mDescriptionView.setVisibility(View.GONE);
            return this;
        }

        @Override
        public MvpProgramView startPosterSlideShow(List<Uri> posterUris) {
            // No slideshow without posters, while in the background, or outside FULL_SIZE and
            // SHRUNK (including a null state); the switcher is then removed with GONE.
            if (posterUris == null || posterUris.isEmpty() || !mIsAtForeground ||
                    (mTransitionState != PaneTransitionState.FULL_SIZE &&
                            mTransitionState != PaneTransitionState.SHRUNK)) {
                mPosterViewSwitcher.setVisibility(View.GONE);
                return this;
            }
            // A detached fragment has no context, and the method then returns without loading
            // anything.
            Context context = TvProgramFragment.this.getContext();
            if (context != null) {
                // Any earlier task is stopped first, so only one task drives the switcher.
                stopPosterSlideShow();
                mPosterViewSwitcher.setVisibility(View.VISIBLE);
                RequestOptions placeholder = new RequestOptions();
                placeholder.placeholder(R.drawable.semi_transparent_100_60);
                PosterSwitcherRequestListener listener =
                        new PosterSwitcherRequestListener(mPosterViewSwitcher);
                // The first poster goes into the switcher's next view, with a placeholder shown
                // until it loads and the listener attached to the request.
                ImageView imageView = (ImageView) mPosterViewSwitcher.getNextView();
                imageView.setVisibility(View.VISIBLE);

                Glide.with(context)
                    .setDefaultRequestOptions(placeholder)
                    .load(posterUris.get(0))
                    .listener(listener)
                    .into(imageView);

                // A task is created only for two or more posters; for example, three URIs give a
                // task that cycles them, and one URI leaves a single static poster.
                if (posterUris.size() > 1)
                    mPosterSlideShowTask = new PosterSlideShowTask(mPosterViewSwitcher, listener,
                            posterUris, placeholder);
            }
            return this;
        }

        @Override
        public void stopPosterSlideShow() {
            // Unsubscribes only a task that exists and is still subscribed, so repeated calls are
            // harmless.
            if (mPosterSlideShowTask != null && mPosterSlideShowTask.isSubscribed())
                mPosterSlideShowTask.unsubscribe();
        }

        @Override
        public void hidePosterSlideShow() {
            stopPosterSlideShow();
            // INVISIBLE rather than GONE keeps the poster's space in the layout.
            mPosterViewSwitcher.setVisibility(View.INVISIBLE);
        }

        @Override
        public MvpProgramView showBegin(String beginAndDate) {
            mBeginTimeView.setText(beginAndDate);
            return this;
        }

        @Override
        public MvpProgramView showEnd(String endAndDate) {
            mEndTimeDateView.setText(endAndDate);
            return this;
        }

        @Override
        public TvProgramContract.View showRating(
                String kinopoiskRate,
                String imdbRate) {

            // Each rating is handled separately; a null value hides both its logo and its text.
            if (kinopoiskRate != null) {
                mKinopoiskRateView.setText(kinopoiskRate);
                mKinopoiskLogoView.setVisibility(View.VISIBLE);
                mKinopoiskRateView.setVisibility(View.VISIBLE);
            } else {
                mKinopoiskLogoView.setVisibility(View.GONE);
                mKinopoiskRateView.setVisibility(View.GONE);
            }
            if (imdbRate != null) {
                mImdbRateView.setText(imdbRate);
                mImdbLogoView.setVisibility(View.VISIBLE);
                mImdbRateView.setVisibility(View.VISIBLE);
            } else {
                mImdbLogoView.setVisibility(View.GONE);
                mImdbRateView.setVisibility(View.GONE);
            }
            return this;
        }

        @Override
        public MvpProgramView showPhotoGallery(List<TvProgramCredit> credits) {
            // Without a context, for example when detached, or with null credits, the gallery is
            // hidden but keeps its space.
            if (TvProgramFragment.this.getContext() == null || credits == null) {
                mPhotoGallery.setVisibility(View.INVISIBLE);
                return this;
            }
            int screenColumns =
                    TvProgramFragment.this.getResources().getInteger(R.integer.NUMBER_OF_GRID_COLUMNS);
            mPhotoGallery.setLayoutManager(new GridLayoutManager(TvProgramFragment.this.getContext(), screenColumns - 1));
            mPhotoGallery.setAdapter(new TvProgramPhotoGalleryAdapter(TvProgramFragment.this.getContext(), credits));
            mPhotoGallery.setVisibility(View.VISIBLE);
            return this;
        }

        @Override
        public TvProgramContract.View showAgeLimitation(String ageRestriction) {
            mAgeLimitationView.setText(ageRestriction);
            return this;
        }

        @Override
        public MvpProgramView showTimeLine(int percent) {
            // Clamps to 0..100: -5 becomes 0, 130 becomes 100, and 42 stays 42.
            mTimeProgressView.setProgress(percent < 0 ? 0 : (percent > 100 ? 100 : percent));
            return this;
        }

        @Override
        public TvProgramContract.View showCompactDigestExtract(String digestExtract) {
            mCompactDigest.setText(digestExtract);
            return this;
        }

        @Override
        public TvProgramContract.View showCompactCredits(String credits) {
            if (credits != null) {
                mRolesShort.setText(credits);
                mRolesShort.setVisibility(View.VISIBLE);
            } else mRolesShort.setVisibility(View.GONE);
            return this;
        }

        @Override
        public void setWeekDaySelectPosition(int position) {
            // The adapter may not exist yet, and the call is then dropped.
            if (mWeekdaysListAdapter != null)
                mWeekdaysListAdapter.setSelectPosition(position);
        }

        @Override
        public void updateWeekDaySelectPosition(Integer position) {
            if (mWeekdaysListAdapter != null)
                mWeekdaysListAdapter.updateSelectPosition(position);
        }

        /**
         * The banner and the contents are shown one at a time; removeNoDataBanner reverses this.
         */
        @Override
        public void showNoDataBanner() {
            mNoDataBanner.setVisibility(View.VISIBLE);
            mContentsContainer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void removeNoDataBanner() {
            mContentsContainer.setVisibility(View.VISIBLE);
            mNoDataBanner.setVisibility(View.GONE);
        }

        @Override
        public void showProgress() {
            // After the base class shows the progress, both the contents and the no-data banner
            // are hidden so only the progress is visible.
            super.showProgress();
            mContentsContainer.setVisibility(View.INVISIBLE);
            mNoDataBanner.setVisibility(View.GONE);
        }
    }
}
