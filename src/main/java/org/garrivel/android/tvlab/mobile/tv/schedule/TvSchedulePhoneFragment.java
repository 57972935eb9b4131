/*
 * Runs the phone TV screen through two fragments in two managers: the hub puts the category pager
 * in its own child manager and the channel card, under a fixed tag, in its parent manager. While
 * started, the hub receives bus events and finds the card by tag each time, passing an event on
 * only when the card has built its view and presenters. The card builds all its views and
 * presenters in onCreateView and starts them in onStart, layout first. Its schedule pane and
 * program panel are inner views fed by those presenters. Taps on schedule rows go back out on the
 * bus and return through the hub.
 */
package org.garrivel.android.tvlab.mobile.tv.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoEvent;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutView;
import org.garrivel.android.tvlab.mobile.tv.TvGuidePhonePagerFragment;
import org.garrivel.android.tvlab.mobile.tv.TvGuidePhoneToolbarControl;
import org.garrivel.android.tvlab.mobile.tv.VideoLayoutPresenterProvider;
import org.garrivel.android.tvlab.mobile.tv.playback.PhonePlaybackView;
import org.garrivel.android.tvlab.mobile.tv.playback.TvPlaybackPhonePresenter;
import org.garrivel.android.tvlab.mobile.tv.playback.TvProgramDataPhoneContract;
import org.garrivel.android.tvlab.mobile.tv.playback.TvProgramDataPhonePresenter;
import org.garrivel.android.tvlab.mobile.tv.weekdays.TvWeekDaysPagerListAdapter;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelClickedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvScheduleContract;
import org.garrivel.android.tvlab.tv.guide.schedule.TvSchedulePresenter;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hub of the phone TV screen. It holds the category pager of channel lists and, over it, the
 * channel card: the video block with the program panel, the week-day pager and the day schedule
 * of the current channel. The card is a fragment of its own, because the video layout hides the
 * fragment it is given when the video is dismissed; the category pager stays visible beneath it.
 * Events posted by the phone screens are relayed to the card's presenters.
 */
public class TvSchedulePhoneFragment extends Fragment {

    public static final String TAG = "TvSchedulePhoneFragment";
    /**
     * Every add, lookup and removal of the card uses this tag, so only one card is expected under
     * it.
     */
    private static final String TAG_CHANNEL_CARD = "TvSchedulePhoneFragment.ChannelCard";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view.
        return inflater.inflate(R.layout.tv_schedule_phone_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The category pager is a child of this fragment and is restored with it.
        if (getChildFragmentManager().findFragmentById(R.id.tv_schedule_phone_guide_dock) == null) {
            // Without this check, a recreated hub would put a second pager into the dock on top of
            // the one already restored.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.tv_schedule_phone_guide_dock, new TvGuidePhonePagerFragment())
                    .commit();
        }

        // The card goes into the activity's fragment manager, through which the video layout
        // hides and shows it. A card restored from an earlier hub is replaced.
        FragmentManager fragmentManager = getParentFragmentManager();
        // The removal and the new add share one transaction, so after it runs only the new card is
        // found under the tag.
        Fragment staleCard = fragmentManager.findFragmentByTag(TAG_CHANNEL_CARD);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (staleCard != null) {
            transaction.remove(staleCard);
        }
        // commit is asynchronous; until it runs and the card has built its view, getChannelCard
        // returns null and relayed events are dropped.
        transaction.add(R.id.tv_schedule_phone_video_dock, new ChannelCardFragment(), TAG_CHANNEL_CARD)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the hub is stopped do
        // not reach the card through it.
        EventBus.getDefault().register(this);
        // The toolbar is configured only when the host implements the control; each setter returns
        // the control, so the calls chain.
        if (getActivity() instanceof TvGuidePhoneToolbarControl) {
            ((TvGuidePhoneToolbarControl) getActivity())
                    .toggleSearchAction(true)
                    .toggleCalendarPickerAction(true)
                    .changeSearchHint(getString(R.string.hint_search_channel));
        }
    }

    @Override
    public void onStop() {
        // Unregisters before the superclass stop, the reverse of the order in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The card lives in the activity's fragment manager, so it leaves with this hub.
        FragmentManager fragmentManager = getParentFragmentManager();
        Fragment card = fragmentManager.findFragmentByTag(TAG_CHANNEL_CARD);
        // After the state is saved, no removal is attempted and the card stays saved; the next
        // hub's onViewCreated then removes it as stale. A destroyed manager accepts no
        // transactions at all.
        if (card != null && !fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
            fragmentManager.beginTransaction().remove(card).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    @Nullable
    private ChannelCardFragment getChannelCard() {
        // getParentFragmentManager throws when the fragment is not attached, so a detached hub
        // reports no card.
        if (!isAdded()) {
            return null;
        }
        Fragment card = getParentFragmentManager().findFragmentByTag(TAG_CHANNEL_CARD);
        // A card is returned only after its onCreateView has set the presenters and while its view
        // exists, so relays skip a card that is not yet built or whose view is already destroyed.
        return card instanceof ChannelCardFragment && ((ChannelCardFragment) card).isReady() ?
                (ChannelCardFragment) card : null;
    }

    /*
     * Event bus relays.
     */

    /**
     * A tap on a channel plays it. The event has already made it the context's current channel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvChannelClickedEvent event) {
        // Each relay looks up the card again instead of caching it, because the card can be
        // replaced or removed apart from this hub.
        ChannelCardFragment card = getChannelCard();
        if (card != null) {
            card.onChannelPlaybackRequested();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvRequestProgramPlaybackEvent event) {
        ChannelCardFragment card = getChannelCard();
        if (card != null) {
            card.onProgramPlaybackRequested();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent event) {
        ChannelCardFragment card = getChannelCard();
        if (card != null) {
            card.onUpdateContext(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvWeekDaySelectedEvent event) {
        ChannelCardFragment card = getChannelCard();
        if (card != null) {
            card.onWeekDaySelected(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvProgramPlaybackEvent event) {
        ChannelCardFragment card = getChannelCard();
        if (card != null) {
            card.onProgramPlaybackEvent(event);
        }
    }

    /**
     * The channel card: video block above the program panel, week days and day schedule. Built
     * by the hub; the host activity must provide the video layout presenter.
     */
    public static class ChannelCardFragment extends Fragment {

        private TvGuideContext mTvContext;
        /**
         * Comes from the host activity and is shared with its other fragments; the card only
         * attaches its view and links the playback presenter to it.
         */
        private PhoneVideoLayoutContract.Presenter mVideoLayoutPresenter;
        private TvPlaybackPhonePresenter mPlaybackPresenter;
        private TvProgramDataPhoneContract.Presenter mProgramDataPresenter;
        private TvScheduleContract.Presenter mSchedulePresenter;

        private RecyclerView mWeekDaysView;
        private TvWeekDaysPagerListAdapter mWeekDaysAdapter;
        private RecyclerView mScheduleView;
        private ScheduleAdapter mScheduleAdapter;
        private TextView mHeaderView;
        private TextView mBannerView;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.tv_schedule_phone_card, container, false);

            // The context is shared app-wide; the card reads the current channel and program from
            // it and does not set them itself.
            mTvContext = App.getComponent().getTvGuideContext();
            // Throws ClassCastException if the host activity does not implement
            // VideoLayoutPresenterProvider.
            mVideoLayoutPresenter = ((VideoLayoutPresenterProvider) requireActivity()).provideVideoLayoutPresenter();

            final ViewGroup videoBlock = rootView.findViewById(R.id.tv_schedule_phone_video_block);
            final ViewGroup dataBlock = rootView.findViewById(R.id.tv_schedule_phone_data_block);
            final View gestureOverlay = rootView.findViewById(R.id.tv_schedule_phone_gesture_video_overlay);
            final ImageButton closeButton = rootView.findViewById(R.id.tv_schedule_phone_video_close_button);
            closeButton.setOnClickListener(v -> {
                // Playback is stopped before the video layout is closed.
                mPlaybackPresenter.stop();
                mVideoLayoutPresenter.close();
            });

            // Video block.
            PhonePlaybackView playbackView = new PhonePlaybackView(videoBlock,
                    rootView.findViewById(R.id.tv_schedule_phone_poster_switcher),
                    rootView.findViewById(R.id.tv_schedule_phone_message_overlay));
            // One panel view serves both the playback presenter and the program data presenter
            // built below, so both write into the same panel.
            ProgramDataView programDataView = new ProgramDataView(rootView);
            mPlaybackPresenter = new TvPlaybackPhonePresenter(getContext(), playbackView,
                    (VideoView) rootView.findViewById(R.id.phone_playback_view_video_view),
                    programDataView, closeButton);
            // The link goes both ways: the playback presenter knows the layout presenter, and the
            // playback view knows both presenters.
            mPlaybackPresenter.linkPresenter(mVideoLayoutPresenter);
            playbackView.setVideoLayoutPresenter(mVideoLayoutPresenter);
            playbackView.setPlaybackPresenter(mPlaybackPresenter);

            // Program panel.
            mProgramDataPresenter = new TvProgramDataPhonePresenter(getContext(), programDataView);

            // Week days and day schedule.
            mHeaderView = rootView.findViewById(R.id.tv_schedule_phone_header);
            mBannerView = rootView.findViewById(R.id.tv_schedule_phone_banner);
            mWeekDaysView = rootView.findViewById(R.id.tv_schedule_phone_week_days);
            // A horizontal strip for the week days and a vertical list for the day's programs.
            mWeekDaysView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mScheduleView = rootView.findViewById(R.id.tv_schedule_phone_schedule_list);
            mScheduleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The toolbar is looked up in the activity's layout, not the card's, and handed to the
            // schedule presenter.
            Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
            mSchedulePresenter = new TvSchedulePresenter(new ScheduleView(), toolbar);

            // The layout presenter receives its view only after all its collaborators exist.
            PhoneVideoLayoutView videoLayoutView = new PhoneVideoLayoutView(this,
                    new PhoneVideoLayoutView.VideoLayout(
                            (ViewGroup) rootView,
                            videoBlock,
                            dataBlock,
                            gestureOverlay),
                    mVideoLayoutPresenter,
                    mPlaybackPresenter);
            mVideoLayoutPresenter.setView(videoLayoutView);

            return rootView;
        }

        boolean isReady() {
            // mSchedulePresenter is set near the end of onCreateView and getView is null once the
            // view is destroyed, so this is true only while the card is fully built.
            return mSchedulePresenter != null && getView() != null;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Layout first, so playback resumes in the restored presentation.
            mVideoLayoutPresenter.start();
            // Playback starts before the program data presenter, but only after the layout
            // presenter.
            mPlaybackPresenter.start();
            mProgramDataPresenter.start();
            // Without a channel there is no schedule to show yet.
            if (mTvContext.getCurrentChannel() != null) {
                mSchedulePresenter.start();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Only the playback presenter is told of the stop; the other presenters get no call
            // here.
            mPlaybackPresenter.onStop();
        }

        @Override
        public void onDestroyView() {
            // Playback is stopped before the view holding the video view goes away.
            mPlaybackPresenter.stop();
            super.onDestroyView();
        }

        void onChannelPlaybackRequested() {
            // The channel is read from the shared context; with no current channel the request is
            // dropped and nothing changes.
            TvGuideChannel channel = mTvContext.getCurrentChannel();
            if (channel == null) {
                return;
            }
            mProgramDataPresenter.onChannelSelected();
            mSchedulePresenter.onChannelPlaybackRequested(channel.getId());
            mPlaybackPresenter.onChannelPlaybackRequested();
            // The presentation change comes last, after the program panel, schedule and playback
            // all have the new channel.
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.ITEM_TO_PLAY_SELECTED);
        }

        void onProgramPlaybackRequested() {
            TvGuideProgram program = mTvContext.getCurrentProgram();
            // The program panel refuses programs that cannot be played yet.
            if (program == null || mTvContext.getCurrentChannel() == null ||
                    !mProgramDataPresenter.onProgramSelected(program)) {
                return;
            }
            // Playback is reached only after the program panel has accepted the program, so a
            // refused program leaves the playback and the layout as they were.
            mPlaybackPresenter.onProgramPlaybackRequested(program);
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.ITEM_TO_PLAY_SELECTED);
        }

        void onUpdateContext(TvUpdateContextEvent event) {
            // Without a current channel the update is dropped, and so neither the program panel
            // nor the schedule, which may not have been started, receives it.
            if (mTvContext.getCurrentChannel() == null) {
                return;
            }
            mProgramDataPresenter.onUpdateContext(event);
            mSchedulePresenter.onUpdateContext(event);
        }

        void onWeekDaySelected(TvWeekDaySelectedEvent event) {
            // The schedule goes first, so getWeekDaySelectPosition already reflects the chosen
            // day. Before the first schedule arrives there is no adapter, and the choice is kept
            // only in the presenter.
            mSchedulePresenter.onWeekDaySelected(event);
            if (mWeekDaysAdapter != null) {
                mWeekDaysAdapter.selectPosition(mSchedulePresenter.getWeekDaySelectPosition());
            }
        }

        /**
         * The playback presenter posts this when it moves to another program itself, so only the
         * schedule selection and the program panel follow it.
         */
        void onProgramPlaybackEvent(TvProgramPlaybackEvent event) {
            // The schedule always follows the event; the panel changes only when the event names a
            // program and a channel is current, and its accept or refuse result is ignored here.
            mSchedulePresenter.onProgramPlaybackEvent(event);
            if (event.getSelectProgram() != null && mTvContext.getCurrentChannel() != null) {
                mProgramDataPresenter.onProgramSelected(event.getSelectProgram());
            }
        }

        /**
         * The week days are read once by their adapter, so it is made when a schedule first
         * arrives, once the guide is loaded.
         */
        private void ensureWeekDaysAdapter() {
            if (mWeekDaysAdapter == null) {
                // Built once and never replaced; it reads its week days from the schedule
                // presenter.
                mWeekDaysAdapter = new TvWeekDaysPagerListAdapter(getContext(), mSchedulePresenter);
                mWeekDaysView.setAdapter(mWeekDaysAdapter);
            }
        }

        /**
         * Plays the program of a schedule row; the event makes it the current program.
         */
        private void onScheduleItemClicked(int position) {
            TvGuideDaySchedule schedule = mSchedulePresenter.getSchedule();
            // getAdapterPosition gives -1 while a row has no adapter position, and the schedule
            // may have changed since the row was bound, so both ends are checked. With 12 items,
            // position 12 is dropped.
            if (schedule == null || position < 0 || position >= schedule.getItems().size()) {
                return;
            }
            // Posted on the bus rather than called directly, so the hub relays it to
            // onProgramPlaybackRequested like any other request; this works only while the hub is
            // registered.
            EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(mTvContext,
                    schedule.getItems().get(position), position, schedule.getItems().size()));
        }

        /**
         * The schedule pane of the card.
         */
        private class ScheduleView extends MvpBaseView implements TvScheduleContract.View {

            ScheduleView() {
                // The card's context becomes mContext of the base view, which showMessageBanner
                // reads.
                super(ChannelCardFragment.this.getContext());
            }

            @Override
            public void onDataSetChanged() {
                // The week-day adapter is made here first, so the day strip exists by the time the
                // schedule is shown.
                ensureWeekDaysAdapter();
                TvGuideDaySchedule schedule = mSchedulePresenter.getSchedule();
                // A missing schedule becomes null here and an empty list in the adapter.
                List<TvGuideProgram> items = schedule != null ? schedule.getItems() : null;
                // Created on the first data change and reused later; set replaces its items and
                // selection together.
                if (mScheduleAdapter == null) {
                    mScheduleAdapter = new ScheduleAdapter();
                    mScheduleView.setAdapter(mScheduleAdapter);
                }
                mScheduleAdapter.set(items, mSchedulePresenter.getSelectPosition());
            }

            @Override
            public void setSelectPosition(int position, boolean... params) {
                // Before the first data change there is no adapter and the selection is ignored
                // here, but onDataSetChanged later takes it from getSelectPosition.
                if (mScheduleAdapter != null) {
                    mScheduleAdapter.setSelectedPosition(position);
                    mScheduleView.scrollToPosition(position);
                }
            }

            @Override
            public void setWeekDayDisplay(String headerText, int weekDayPosition) {
                ensureWeekDaysAdapter();
                // The adapter is ensured first, so a day can be selected even before any schedule
                // is shown.
                mWeekDaysAdapter.selectPosition(weekDayPosition);
            }

            @Override
            public void setHeaderText(String text) {
                mHeaderView.setText(text);
            }

            @Override
            public void setDaySelectorPosition(int position) {
                ensureWeekDaysAdapter();
                mWeekDaysAdapter.selectPosition(position);
            }

            @Override
            public void showMessageBanner(String... message) {
                // With no argument the banner shows the default text; with several, only the first
                // is shown, so ("a", "b") shows "a".
                mBannerView.setText(message.length > 0 ? message[0] :
                        mContext.getString(R.string.title_channel_program_not_available));
                mBannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void removeMessageBanner() {
                mBannerView.setVisibility(View.GONE);
            }
        }

        /**
         * Day schedule rows; each row is a program data view with its own presenter.
         */
        private class ScheduleAdapter extends RecyclerView.Adapter<ScheduleRowHolder> {

            /**
             * Starts empty, so the list shows no rows before the first set.
             */
            private List<TvGuideProgram> mItems = new ArrayList<>();
            /**
             * -1 means no row is selected, so no row is bound as activated.
             */
            private int mSelectedPosition = -1;

            void set(List<TvGuideProgram> items, int selectedPosition) {
                // A null list is replaced by an empty one, so getItemCount never sees null.
                mItems = items != null ? items : new ArrayList<>();
                mSelectedPosition = selectedPosition;
                notifyDataSetChanged();
            }

            void setSelectedPosition(int position) {
                int previous = mSelectedPosition;
                mSelectedPosition = position;
                // Only the rows that change are redrawn, and only when in range: moving from 2 to
                // 5 redraws rows 2 and 5, and moving from -1 to 3 redraws just row 3.
                if (previous >= 0 && previous < mItems.size()) notifyItemChanged(previous);
                if (position >= 0 && position < mItems.size()) notifyItemChanged(position);
            }

            @NonNull
            @Override
            public ScheduleRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tv_program_data_item, parent, false);
                return new ScheduleRowHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull ScheduleRowHolder holder, int position) {
                holder.mPresenter.bindProgram(mItems.get(position));
                // The activated state marks the selected row; every other row is bound with it
                // off.
                holder.itemView.setActivated(position == mSelectedPosition);
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        }

        private class ScheduleRowHolder extends RecyclerView.ViewHolder {

            final TvProgramDataPresenter mPresenter;

            ScheduleRowHolder(View itemView) {
                super(itemView);
                // Each holder has its own presenter for its whole life; bindProgram hands it the
                // row's program on each bind.
                TvProgramDataViewHolder dataView = new TvProgramDataViewHolder(itemView, null);
                mPresenter = new TvProgramDataPresenter(itemView.getContext(), dataView);
                dataView.setPresenter(mPresenter);
                // The position is read at click time, not at bind time, so a reused holder reports
                // the row it shows now.
                itemView.setOnClickListener(v -> onScheduleItemClicked(getAdapterPosition()));
            }
        }

        /**
         * The program panel shown under the video during playback.
         */
        private class ProgramDataView extends MvpBaseView implements TvProgramDataPhoneContract.View {

            private final TextView mDispositionView;
            private final TextView mTitleView;
            private final TextView mChannelView;
            private final TextView mDescriptionView;
            private final TextView mTimeView;
            private final TextView mDateView;
            private final ProgressBar mTimeLineView;

            ProgramDataView(View rootView) {
                super(rootView.getContext());
                mDispositionView = rootView.findViewById(R.id.tv_program_data_phone_disposition);
                mTitleView = rootView.findViewById(R.id.tv_program_data_phone_title);
                mChannelView = rootView.findViewById(R.id.tv_program_data_phone_channel);
                mDescriptionView = rootView.findViewById(R.id.tv_program_data_phone_description);
                mTimeView = rootView.findViewById(R.id.tv_program_data_phone_time);
                mDateView = rootView.findViewById(R.id.tv_program_data_phone_date);
                mTimeLineView = rootView.findViewById(R.id.tv_program_data_phone_timeline);
            }

            @Override
            public TvProgramDataPhoneContract.View showProgramDisposition(TvProgramDisposition disposition) {
                int text;
                switch (disposition) {
                    case LIVE: text = R.string.tv_program_disposition_live; break;
                    case RECORD: text = R.string.tv_program_disposition_record; break;
                    case FUTURE: text = R.string.tv_program_disposition_future; break;
                    // Any disposition other than the three named above gets the no-record text.
                    default: text = R.string.tv_program_disposition_no_record; break;
                }
                mDispositionView.setText(text);
                return this;
            }

            @Override
            public TvProgramDataPhoneContract.View showTitle(String title) {
                mTitleView.setText(title);
                return this;
            }

            @Override
            public TvProgramDataPhoneContract.View showDescription(String description) {
                mDescriptionView.setText(description);
                // A null description hides the line; an empty string still shows it.
                mDescriptionView.setVisibility(description != null ? View.VISIBLE : View.GONE);
                return this;
            }

            @Override
            public TvProgramDataPhoneContract.View setTime(String time) {
                mTimeView.setText(time);
                return this;
            }

            @Override
            public TvProgramDataPhoneContract.View setDate(String date) {
                mDateView.setText(date);
                return this;
            }

            @Override
            public TvProgramDataPhoneContract.View showTimeLine(boolean shown) {
                mTimeLineView.setVisibility(shown ? View.VISIBLE : View.GONE);
                return this;
            }

            @Override
            public TvProgramDataPhoneContract.View setTimeLinePercent(int percent) {
                mTimeLineView.setProgress(percent);
                return this;
            }

            @Override
            public TvProgramDataPhoneContract.View showChannelReference(String channelReference) {
                mChannelView.setText(channelReference);
                return this;
            }

            @Override
            public TextView getAnimatedMessageView() {
                return getView() != null ? getView().findViewById(R.id.tv_schedule_phone_message_overlay) : null;
            }
        }
    }
}
