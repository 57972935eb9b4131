/*
 * Shows one day's schedule in the accordion and turns remote keys, long presses and menu choices
 * into calls on the schedule adapter. The presenter is created in onCreateView with an inner view
 * class. It asks for redraws through onDataSetChanged, which creates the adapter on the first
 * schedule and refills it afterwards. Event-bus messages about channels, week days, playback and
 * context updates are passed to the presenter on the main thread. Transition state, animation
 * course and focus are kept in fields, so an adapter created after they change still gets them.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.fragment.MvpEventBusFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionPane;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelSelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDayActionEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Accordion pane with the day schedule of the current channel on the browsing date. Up and down
 * move the cursor (past the list edges to the previous or next day), OK plays the selected
 * program. A long press (or the menu key) offers to play the record or the live broadcast.
 */
public class TvScheduleFragment extends MvpEventBusFragment<TvScheduleContract.Presenter>
        implements AccordionPane, TvScheduleAdapter.Listener {

    public static final String TAG = "TvScheduleFragment";

    private RecyclerView mListView;
    private TextView mHeaderView;
    private TextView mMessageBanner;
    private View mFocusIndicator;
    private ProgressModalView mProgressView;

    private TvScheduleAdapter mAdapter;
    /**
     * Course of the running pane animation, NONE between animations; onAnimationEnd turns it into
     * the next transition state.
     */
    private PaneAnimationCourse mAnimationCourse = PaneAnimationCourse.NONE;
    /**
     * Null until the accordion sets the initial state, and onDataSetChanged passes it to a new
     * adapter only once it is set.
     */
    private PaneTransitionState mTransitionState;
    /**
     * Focus is recorded even before the views exist, so the indicator and a later adapter start in
     * the right focus state.
     */
    private boolean mHasFocus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called, and the menu
        // key shows no playback menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_schedule_fragment, container, false);
        mListView = view.findViewById(R.id.tv_schedule_list);
        mHeaderView = view.findViewById(R.id.tv_schedule_header);
        mMessageBanner = view.findViewById(R.id.tv_schedule_message_banner);
        mFocusIndicator = view.findViewById(R.id.tv_schedule_focus_indicator);
        mProgressView = view.findViewById(R.id.tv_schedule_progress);
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // A new presenter is built with each view hierarchy, so it draws on the views just found
        // above.
        mPresenter = new TvSchedulePresenter(new MvpScheduleView());
        // Applies a focus change that arrived before the view existed.
        mFocusIndicator.setVisibility(mHasFocus ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropped so that the next onCreateView builds a fresh adapter for the new list instead of
        // refilling one tied to the destroyed views.
        mAdapter = null;
        super.onDestroyView();
    }

    /* **************************************
     * AccordionPane
     * **************************************/

    @Override
    public void configureNavigation(RxEventBus rxEventBus) {
    }

    @Override
    public void setInitialTransitionState(PaneTransitionState transitionState) {
        mTransitionState = transitionState;
        // When no adapter exists yet, the state waits in the field until the first schedule
        // creates the adapter.
        if (mAdapter != null) mAdapter.setTransitionState(transitionState);
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
        mAnimationCourse = animationCourse;
        if (mAdapter != null) mAdapter.setAnimationCourse(animationCourse);
    }

    @Override
    public void onAnimationUpdate(float fraction) {
    }

    /**
     * Maps the finished course to the new state as the other panes do; a repeated call is a no-op.
     */
    @Override
    public void onAnimationEnd() {
        // The state is advanced even without an adapter, so an adapter created later gets the
        // right state. The adapter is told only when an animation really ran.
        mTransitionState = mAnimationCourse.endState(mTransitionState);
        if (mAnimationCourse != PaneAnimationCourse.NONE && mAdapter != null) {
            mAdapter.setAnimationCourse(PaneAnimationCourse.NONE);
            mAdapter.setTransitionState(mTransitionState);
        }
        // Reset so that the next end starts from NONE unless a new animation starts.
        mAnimationCourse = PaneAnimationCourse.NONE;
    }

    @Override
    public void onFocusReceived() {
        mHasFocus = true;
        if (mFocusIndicator != null) mFocusIndicator.setVisibility(View.VISIBLE);
        if (mAdapter != null) mAdapter.onFocusReceived();
    }

    @Override
    public void onFocusReleased() {
        mHasFocus = false;
        if (mFocusIndicator != null) mFocusIndicator.setVisibility(View.INVISIBLE);
        if (mAdapter != null) mAdapter.onFocusReleased();
    }

    @Override
    public void onPlaybackForeground() {
    }

    @Override
    public void onPlaybackBackground() {
    }

    /**
     * Menu keys are not handled here: the guide hands them to the default dispatch on this pane,
     * which opens this pane's options menu.
     */
    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        // Keys are consumed only while the pane has focus and a non-empty list; otherwise false
        // lets the guide route them elsewhere.
        if (!mHasFocus || mAdapter == null || mAdapter.getItemCount() == 0) return false;
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down act on key down, so holding a key repeats the move. Both halves of
                // the press return true, so neither half reaches another handler.
                if (action == KeyEvent.ACTION_DOWN) mAdapter.handleDirectionDpadKey(keyCode);
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK acts on key up, once per press; its key down is still consumed.
                if (action == KeyEvent.ACTION_UP) mAdapter.handleActionDpadKey();
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        if (!mHasFocus || mAdapter == null || mAdapter.getItemCount() == 0) return false;
        // The key code is not checked: any long press with focus and items opens the menu,
        // anchored on the cursor row.
        return showPlaybackMenu(mAdapter.getCursorAnchorView());
    }

    @Override
    public boolean onItemLongClick(int position) {
        // The clicked position is not used; the menu anchors on the adapter's cursor row, or on
        // the list when there is no adapter.
        return showPlaybackMenu(mAdapter != null ? mAdapter.getCursorAnchorView() : null);
    }

    private boolean showPlaybackMenu(View anchor) {
        // A detached fragment has no context, so no menu is shown and false reports the press as
        // unhandled.
        if (getContext() == null) return false;
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor != null ? anchor : mListView);
        popupMenu.inflate(R.menu.tv_schedule_menu);
        preparePlaybackMenu(popupMenu.getMenu());
        // Popup choices go through the same handler as the options menu, so both start playback
        // the same way.
        popupMenu.setOnMenuItemClickListener(this::onOptionsItemSelected);
        popupMenu.show();
        return true;
    }

    /**
     * The record can be played only on a channel with an archive.
     */
    private void preparePlaybackMenu(Menu menu) {
        MenuItem recordItem = menu.findItem(R.id.tv_schedule_menu_play_record);
        if (recordItem != null) {
            // The record item is visible only when a schedule is loaded and the context's current
            // channel has an archive. The live item keeps its inflated visibility.
            recordItem.setVisible(mPresenter != null && mPresenter.getSchedule() != null
                    && App.getComponent().getTvGuideContext().getCurrentChannel() != null
                    && App.getComponent().getTvGuideContext().getCurrentChannel().hasArchive());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tv_schedule_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the options menu is about to show, so the record item follows the channel
        // that is current at that moment.
        preparePlaybackMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without an adapter there is nothing to play, so the choice goes to the default handling.
        if (mAdapter == null) return super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.tv_schedule_menu_play_record) {
            mAdapter.startArchiveProgramPlayback();
            return true;
        } else if (item.getItemId() == R.id.tv_schedule_menu_play_live) {
            mAdapter.startLiveProgramPlayback();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* **************************************
     * Event bus messages handling
     * **************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvChannelSelectedEvent event) {
        // Each subscriber only forwards to the presenter; main-thread delivery lets the presenter
        // redraw views directly.
        mPresenter.onChannelSelected(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvWeekDaySelectedEvent event) {
        mPresenter.onWeekDaySelected(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvWeekDayActionEvent event) {
        mPresenter.onWeekDayActionEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvProgramPlaybackEvent event) {
        mPresenter.onProgramPlaybackEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent event) {
        mPresenter.onUpdateContext(event);
    }

    /**
     * The presenter's view, drawing on the fragment's views.
     */
    private class MvpScheduleView extends MvpBaseView implements TvScheduleContract.View {

        /**
         * Built in onCreateView, while the fragment is attached, so it gets the fragment's
         * context.
         */
        MvpScheduleView() {
            super(TvScheduleFragment.this.getContext());
        }

        @Override
        public ProgressModalView getProgressModal() {
            return mProgressView;
        }

        /**
         * The adapter is created with the first schedule; later schedules replace its items.
         */
        @Override
        public void onDataSetChanged() {
            // No context means the fragment is detached; the update is dropped.
            if (getContext() == null) return;
            TvGuideDaySchedule schedule = mPresenter.getSchedule();
            // A null schedule gives an empty list rather than keeping the old rows.
            List<TvGuideProgram> items = schedule != null ? schedule.getItems() : new ArrayList<>();
            if (mAdapter == null) {
                // The first adapter takes the presenter's selected position, the current focus and
                // any transition state the accordion set earlier.
                mAdapter = new TvScheduleAdapter(getContext(), items, mPresenter.getSelectPosition(),
                        mHasFocus, TvScheduleFragment.this);
                if (mTransitionState != null) mAdapter.setTransitionState(mTransitionState);
                mListView.setAdapter(mAdapter);
            } else {
                // Later schedules reuse the adapter, so the animation course and transition state
                // already set on it stay in place.
                mAdapter.set(items, mPresenter.getSelectPosition(), mHasFocus);
            }
        }

        @Override
        public void setSelectPosition(int position, boolean... params) {
            // Before the first schedule there is no adapter and the position is dropped; the
            // adapter reads the presenter's position when it is created.
            if (mAdapter != null) mAdapter.setSelectPosition(position, params);
        }

        @Override
        public void setWeekDayDisplay(String headerText, int weekDayPosition) {
            mHeaderView.setText(headerText);
        }

        @Override
        public void setHeaderText(String text) {
            mHeaderView.setText(text);
        }

        /**
         * The week days are the program pane's; it follows the browsing date set by the
         * presenter through the context update that comes with the new schedule.
         */
        @Override
        public void setDaySelectorPosition(int position) {
        }

        @Override
        public void showMessageBanner(String... message) {
            // Only the first message is used. With none, the "program not available" string is
            // shown.
            mMessageBanner.setText(message.length > 0 ? message[0] :
                    getString(R.string.title_channel_program_not_available));
            mMessageBanner.setVisibility(View.VISIBLE);
            // INVISIBLE hides the list but keeps its space in the layout.
            mListView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void removeMessageBanner() {
            // GONE takes the banner out of the layout while the list comes back.
            mMessageBanner.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
