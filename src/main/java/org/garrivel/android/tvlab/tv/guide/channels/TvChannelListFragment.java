/*
 * Builds the channel RecyclerView and creates the presenter in onCreateView. The adapter is
 * created lazily by the inner view once the presenter first reports data, and it survives view
 * recreation. Cursor moves go through selectChannel, which restarts one delayed task on a
 * main-thread handler, so a burst of moves posts a single selected-channel event, and onStop
 * cancels any pending one. Keys are handled only while the pane holds focus and the adapter
 * exists. The inner view doubles as the synchronization view: it exposes the visible row range and
 * shows or hides the shared progress overlay.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.fragment.MvpEventBusFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionPane;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.framework.view.search.SearchViewContract;
import org.garrivel.android.tvlab.framework.view.search.SearchViewDialogFragment;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationView;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategorySelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Second accordion pane: the channels of the selected category. The cursor makes its channel the
 * current one (TvChannelSelectedEvent, half a second after the cursor stops, so the schedule is
 * not fetched for every row passed); OK plays the channel live (TvChannelActionEvent). A long OK
 * or a long tap toggles the favourite mark, the green and red keys add and remove it, and the
 * search key opens the channel search.
 */
public class TvChannelListFragment extends MvpEventBusFragment<TvChannelListContract.Presenter>
        implements AccordionPane, SearchViewDialogFragment.Listener, TvChannelListAdapter.Listener {

    public static final String TAG = "TvChannelListFragment";

    /**
     * Debounce from the last cursor move to the selected-channel event. With three presses 200 ms
     * apart, only one event is posted, 500 ms after the third.
     */
    static final long DELAY_CHANNEL_SELECTED_MILLIS = 500;

    private RecyclerView mListView;
    private View mFocusIndicator;
    private LinearLayoutManager mListLayoutManager;
    private TvChannelListAdapter mAdapter;
    private ProgressBar mOverlayProgressView;
    /**
     * The app-wide guide context, fetched in onCreateView; the events posted from here write the
     * current channel into it.
     */
    private TvGuideContext mTvContext;

    /**
     * Bound to the main looper so the delayed notification runs on the UI thread, where the
     * adapter lives.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks can cancel exactly the post made earlier.
     */
    private final Runnable mNotifyChannelSelectedTask = this::notifyOnChannelSelected;

    /**
     * Remembered so that a view or adapter created after a focus change still shows the right
     * state.
     */
    private boolean mHasFocus = false;

    /**
     * The guide's overlay progress bar, shown while the rows' current programs are refreshed.
     */
    public void attachOverlayProgressView(ProgressBar overlayProgressView) {
        mOverlayProgressView = overlayProgressView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_channels_pane_fragment, container, false);
        mListView = view.findViewById(R.id.tv_channels_list);
        mFocusIndicator = view.findViewById(R.id.tv_channels_focus_indicator);
        mListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(mListLayoutManager);
        // On a recreated view the existing adapter is attached at once; on the first creation it
        // stays null until onDataSetChanged.
        if (mAdapter != null) mListView.setAdapter(mAdapter);
        mTvContext = App.getComponent().getTvGuideContext();

        MvpChannelListView mvpView = new MvpChannelListView();
        // The same inner object serves as both the MVP view and the synchronization view.
        mPresenter = new TvChannelListPresenter(getContext(), mvpView, mvpView);

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll step reports a visibility change; the visible range itself is read
                // through the inner view's layout-manager getters.
                mPresenter.onItemsVisibilityChanged();
            }
        });
        // Applies a focus state that may have arrived before the view existed.
        mFocusIndicator.setVisibility(mHasFocus ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onStop() {
        // Cancels a pending selection so no event is posted after the fragment stops.
        mHandler.removeCallbacks(mNotifyChannelSelectedTask);
        mPresenter.onStop();
        super.onStop();
    }

    /**
     * When selectPosition returns false, nothing is rescheduled, and any earlier pending post
     * still fires for the cursor's current row.
     */
    private void selectChannel(int position) {
        if (mAdapter != null && mAdapter.selectPosition(position)) {
            mHandler.removeCallbacks(mNotifyChannelSelectedTask);
            mHandler.postDelayed(mNotifyChannelSelectedTask, DELAY_CHANNEL_SELECTED_MILLIS);
        }
    }

    /**
     * Reads the adapter when the task runs, so the event carries the row the cursor finally rests
     * on. Building the event also makes that channel the context's current one.
     */
    private void notifyOnChannelSelected() {
        TvGuideChannel channel = mAdapter != null ? mAdapter.getSelectedChannel() : null;
        if (channel == null) return;
        EventBus.getDefault().post(new TvChannelSelectedEvent(mTvContext, channel,
                mAdapter.getSelectedPosition(), mAdapter.getItemCount()));
    }

    /**
     * A pending cursor move is made current first, so the action plays the channel under the
     * cursor.
     */
    private void notifyOnChannelAction() {
        TvGuideChannel channel = mAdapter != null ? mAdapter.getSelectedChannel() : null;
        if (channel == null) return;
        // Drops the pending delayed post; the id comparison below decides whether to announce the
        // selection right away instead.
        mHandler.removeCallbacks(mNotifyChannelSelectedTask);
        TvGuideChannel current = mTvContext.getCurrentChannel();
        // Compares primitive channel ids. The selected event is skipped only when the context
        // already holds this same channel, so the action event never refers to a stale one.
        if (current == null || current.getId() != channel.getId()) notifyOnChannelSelected();
        EventBus.getDefault().post(new TvChannelActionEvent(mTvContext));
    }

    @Override
    public void onItemClick(int position) {
        // A tap on the row under the cursor plays it, while a tap on any other row only moves the
        // cursor. Playing a new row therefore takes two taps.
        if (mAdapter.getSelectedPosition() == position) {
            notifyOnChannelAction();
        } else {
            selectChannel(position);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        mPresenter.toggleChannelFavorited(mAdapter, position);
        // Redraws the row so its favourite mark follows the toggle.
        mAdapter.notifyItemChanged(position);
    }

    /* **************************************
     * AccordionPane
     * **************************************/

    @Override
    public void configureNavigation(RxEventBus rxEventBus) {
    }

    @Override
    public void setInitialTransitionState(PaneTransitionState transitionState) {
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
    }

    @Override
    public void onAnimationUpdate(float fraction) {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onFocusReceived() {
        // Each guard below lets focus arrive before the view or the first data exists; mHasFocus
        // replays it later.
        mHasFocus = true;
        if (mFocusIndicator != null) mFocusIndicator.setVisibility(View.VISIBLE);
        if (mAdapter != null) mAdapter.setFocus(true);
    }

    @Override
    public void onFocusReleased() {
        mHasFocus = false;
        if (mFocusIndicator != null) mFocusIndicator.setVisibility(View.INVISIBLE);
        if (mAdapter != null) mAdapter.setFocus(false);
    }

    @Override
    public void onPlaybackForeground() {
    }

    @Override
    public void onPlaybackBackground() {
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        // Returning false hands the key on when the pane is unfocused or has no rows yet.
        if (!mHasFocus || mAdapter == null) return false;
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Moves on ACTION_DOWN so held-key repeats step through rows, while the other keys
                // act on ACTION_UP. Up subtracts one and down adds one: from row 4 the cursor goes
                // to 3 or 5.
                if (action == KeyEvent.ACTION_DOWN) {
                    selectChannel(mAdapter.getSelectedPosition()
                            + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1));
                }
                // Returns true for both halves of the press, so the release is also treated as
                // handled here.
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (action == KeyEvent.ACTION_UP) notifyOnChannelAction();
                return true;

            case KeyEvent.KEYCODE_PROG_GREEN:
                if (action == KeyEvent.ACTION_UP) mPresenter.addChannelFavorited(mAdapter);
                return true;

            case KeyEvent.KEYCODE_PROG_RED:
                if (action == KeyEvent.ACTION_UP) mPresenter.deleteChannelFavorited(mAdapter);
                return true;

            case KeyEvent.KEYCODE_SEARCH:
                if (action == KeyEvent.ACTION_UP) mPresenter.openSearchWidget();
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        // Any key code is accepted, but the press is left unhandled while the selected channel id
        // is negative.
        if (!mHasFocus || mAdapter == null || mAdapter.getSelectedChannelId() < 0) return false;
        mPresenter.toggleChannelFavorited(mAdapter);
        return true;
    }

    @Override
    public SearchViewContract.Presenter getSearchPresenter(SearchViewContract.View mainSearchView,
                                                           SearchViewContract.SuggestionsListView suggestionsListView) {
        return mPresenter.getSearchPresenter(mainSearchView, suggestionsListView);
    }

    /* **************************************
     * Event bus messages handling
     * **************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvCategorySelectedEvent event) {
        mPresenter.onCategorySelected(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent event) {
        mPresenter.onUpdateContextEvent(event.isDirtyData());
        // A context moved to another channel (channel search) still holds the former channel's
        // schedule: announcing the channel under the cursor fetches its own.
        TvGuideDaySchedule schedule = mTvContext.getCurrentSchedule();
        TvGuideChannel channel = mTvContext.getCurrentChannel();
        // The null check guards the unboxing of the Long channel id in the comparison with the
        // primitive id.
        if (schedule != null && channel != null && schedule.getChannelId() != null
                && schedule.getChannelId() != channel.getId()) notifyOnChannelSelected();
    }

    /**
     * The presenter's view and the synchronization view of the rows.
     */
    private class MvpChannelListView extends MvpBaseView
            implements TvChannelListContract.View, ChannelListSynchronizationView {

        /**
         * Uses the fragment's context, so it must be built while the fragment is attached, as it
         * is in onCreateView.
         */
        MvpChannelListView() {
            super(TvChannelListFragment.this.getContext());
        }

        @Override
        public void onDataSetChanged(int selectPosition) {
            List<TvGuideChannel> channels = mPresenter.getChannelsList();
            if (mAdapter == null) {
                // Created on the first data publication, with the fragment as click listener, and
                // then attached to the list.
                mAdapter = new TvChannelListAdapter(getContext(), channels, TvChannelListFragment.this);
                mListView.setAdapter(mAdapter);
            }
            // Focus is applied before the rows are set, so a new adapter starts with the pane's
            // state.
            mAdapter.setFocus(mHasFocus);
            mAdapter.set(channels, selectPosition);
        }

        /**
         * The channel at the position (the context's current one) is shown again and gets the
         * cursor.
         */
        @Override
        public void onChannelDataChanged(int position) {
            // Without an adapter there is nothing to redraw, so a full load is done with the
            // cursor on this position.
            if (mAdapter == null) {
                onDataSetChanged(position);
                return;
            }
            mAdapter.notifyItemChanged(position);
            mAdapter.selectPosition(position);
        }

        @Override
        public void openSearchWidget() {
            FragmentManager manager = getFragmentManager();
            // A null fragment manager means the fragment is detached, and the request is dropped.
            if (manager == null) return;
            SearchViewDialogFragment search = SearchViewDialogFragment.newInstance(
                    mPresenter.getLastSearchQuery(), mPresenter.getSearchTitle());
            // Makes this fragment the dialog's target, the usual route from a dialog back to its
            // caller; request code 1 is not read in this class.
            search.setTargetFragment(TvChannelListFragment.this, 1);
            search.show(manager, SearchViewDialogFragment.class.getSimpleName());
        }

        @Override
        public void showProgressOverlay() {
            // The overlay is optional: until attachOverlayProgressView is called, both overlay
            // calls do nothing.
            if (mOverlayProgressView != null) mOverlayProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void dismissProgressOverlay() {
            if (mOverlayProgressView != null) mOverlayProgressView.setVisibility(View.GONE);
        }

        @Override
        public int getFirstVisibleItemIndex() {
            // Positions come from the layout manager and are RecyclerView.NO_POSITION (-1) when no
            // row is laid out.
            return mListLayoutManager.findFirstVisibleItemPosition();
        }

        @Override
        public int getLastVisibleItemIndex() {
            return mListLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onDataSetChanged() {
            // Redraws every row without replacing the list or moving the cursor.
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    }
}
