/*
 * Feeds a RecyclerView of TV channel rows from the list presenter's channel list. Each row's
 * content is drawn by its own TvChannelPresenter through ChannelItemViewHolder. Tapping a row or
 * its details button posts a TvChannelClickedEvent on the default EventBus, and a long press
 * toggles the favourite through the favourites presenter. Scroll events are debounced through a
 * Handler that tells the synchronization presenter the visible items may have changed. A
 * one-minute Rx timer refreshes the progress bars of visible rows on the main thread, and
 * requested scroll positions are held back until the list is idle and its layout is not frozen.
 */
package org.garrivel.android.tvlab.mobile.tv.channels;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationPresenter;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelClickedEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelContract;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelPresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class TvPhoneChannelListAdapter extends RecyclerView.Adapter<TvPhoneChannelListAdapter.ChannelItemViewHolder> {

    //region Members
    private static final String TAG = "TvPhoneChannelListAdapter";
    /**
     * Interval 1 minute between live item indicator updates
     */
    private static final long TIMER_INTERVAL_MINUTES_LIVE_TIME_TASK = 1;
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Taken once from the app component; it is sent with every click event and is checked on long
     * press to find the current category.
     */
    private TvGuideContext mTvGuideContext;
    /**
     * The presenter's list, read again only in the constructor and in set(); every adapter
     * position in this class indexes into it.
     */
    private List<TvGuideChannel> mItems;
    /**
     * A single listener instance serves every row; it recovers the row's holder from the view's
     * tag.
     */
    private OnItemViewClickListener mOnItemViewClickListener;
    private final TvPhoneChannelListContract.Presenter mListPresenter;
    private final TvPhoneFavoriteChannelsContract.Presenter mFavoritesPresenter;

    /**
     * The only message code the handler receives. It is removed and sent again on each scroll, so
     * only the last one within the delay is handled.
     */
    private static final int MESSAGE_LIST_VIEW_SCROLLED = 100;
    /**
     * A helper handler delaying the non-additive work of notifying the presenter that the active list items have changed
     */
    private final DelayedCancellableMessageHandler mHandler;
    /**
     * When this delay elapses, MESSAGE_LIST_VIEW_SCROLLED message is sent - minimizes heavy calls
     */
    private static final long DELAY_MESSAGE_LIST_VIEW_SCROLLED_MILLIS = 500;
    /**
     * Null until the adapter is attached; while it is null, selectPosition only stores the
     * position and timer ticks do nothing.
     */
    private RecyclerView mRecyclerView;
    /**
     * The pending scroll target, or null when there is none; a newer request replaces an older
     * one.
     */
    private Integer mPostponedScrollPosition;
    /**
     * Subscription of a repeated job updating the current time indicator of the current program
     */
    private Subscription mLiveTimeIndicatorTaskSubscription;
    //endregion

    //region ctor
    TvPhoneChannelListAdapter(
        Context context, TvPhoneChannelListContract.Presenter list, TvPhoneFavoriteChannelsContract.Presenter favorites) {
        mTvGuideContext = App.getComponent().getTvGuideContext();
        mOnItemViewClickListener = new TvPhoneChannelListAdapter.OnItemViewClickListener();
        mContext = context;
        mListPresenter = list;
        mFavoritesPresenter = favorites;

        // The channels are read from the presenter at construction, so an adapter built after the
        // presenter has data shows that data at once.
        mItems = mListPresenter.getChannelsList();
        mInflater = LayoutInflater.from(context);
        // The cast requires the list presenter to also be a ChannelListSynchronizationPresenter,
        // otherwise construction throws ClassCastException. The no-argument Handler constructor
        // uses the current thread's Looper, so the adapter must be built on a thread that has one.
        mHandler = new DelayedCancellableMessageHandler((ChannelListSynchronizationPresenter) mListPresenter);

        // startLiveTimeIndicatorTask cancels any earlier subscription first, so the later restarts
        // from set() and attachment never stack timers.
        startLiveTimeIndicatorTask();
    }
    //endregion

    public void set() {
        // Re-reads the list and redraws every row, because the new list may differ in length and
        // order; restarting the timer makes its next tick come one minute after this refresh.
        mItems = mListPresenter.getChannelsList();
        notifyDataSetChanged();
        startLiveTimeIndicatorTask();
    }

    @Override
    public ChannelItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's XML layout params are not resolved
        // against the RecyclerView.
        View view = mInflater.inflate(R.layout.tv_channel_item, null);
        return new ChannelItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelItemViewHolder holder, int position) {
        TvGuideChannel channel = mItems.get(position);
        // The holder passes the channel to its presenter, which calls back showChannel and the
        // indicate methods to fill the row.
        holder.bind(channel);
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView relies on these ids only when stable ids are turned on.
        return mItems.get(position).getId();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
        startLiveTimeIndicatorTask();
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Restarts the timer on window attach only while this adapter is still the list's
                // adapter, so an adapter that has been replaced stays idle.
                if (recyclerView.getAdapter() == TvPhoneChannelListAdapter.this) {
                    startLiveTimeIndicatorTask();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching from the window always stops this adapter's timer.
                stopLiveTimeIndicatorTask();
            }
        });
        // A new listener is added to the RecyclerView on every attach
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Post a delayed message notifying the presenter that the user has scrolled and some items may have changed
                mHandler.removeMessages(MESSAGE_LIST_VIEW_SCROLLED);
                // Example: scrolls at 0, 200 and 400 ms leave a single message due at 900 ms, so
                // onItemsVisibilityChanged runs only once.
                mHandler.sendEmptyMessageDelayed(MESSAGE_LIST_VIEW_SCROLLED, DELAY_MESSAGE_LIST_VIEW_SCROLLED_MILLIS);
            }

            /**
             * Scroll to the postponed position only when the list view is idle and its layout is not frozen
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This applies a position that was requested during a fling or drag once the list
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.isLayoutFrozen() && mPostponedScrollPosition != null) {
                    scrollToPosition(mPostponedScrollPosition);
                    mPostponedScrollPosition = null;
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopLiveTimeIndicatorTask();
    }

    /**
     * Scrolls at once when the list can accept it; otherwise it stores the position for the scroll
     * listener. Example: a call during a fling stores the position, and when the state reaches
     * SCROLL_STATE_IDLE the list scrolls there and the stored value is cleared.
     */
    public void selectPosition(int position) {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            // Before attachment the position is only stored; it is applied by a later scroll state
            // change to idle, not by the attachment itself.
            mPostponedScrollPosition = position;
        } else {
            if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.isLayoutFrozen()) {
                scrollToPosition(position);
                // Clears an older pending target so it cannot override this newer request later.
                mPostponedScrollPosition = null;
            } else {
                mPostponedScrollPosition = position;
            }
        }
    }

    private void scrollToPosition(int position) {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
            // With a LinearLayoutManager the row is placed 10 pixels from the list's start edge;
            // any other layout manager only scrolls the row into view.
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 10);
            } else {
                lm.scrollToPosition(position);
            }
        }
    }

    private void notifyOnItemClicked(int position) {
        // A holder that is not laid out or has been removed reports NO_POSITION, and the click is
        // dropped in that case.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Subscribers receive the guide context, the channel, its position and the list size.
        EventBus.getDefault().post(new TvChannelClickedEvent(mTvGuideContext, mItems.get(position), position, mItems.size()));
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Serves as the MVP view for its own TvChannelPresenter: bind passes a channel to the
     * presenter, which calls back into this holder to fill the row. The presenter lives as long as
     * the holder, so one presenter handles every channel a recycled row shows.
     */
    class ChannelItemViewHolder extends RecyclerView.ViewHolder implements TvChannelContract.View {

        @BindView(R.id.tv_channel_item_favorite_star)
        View mFavoriteStarView;
        // Optional view, looked up without binding
        View mFavoriteStarOffView;
        @BindView(R.id.tv_channel_item_audio_indicator)
        View mAudioIndicatorView;
        @BindView(R.id.tv_channel_item_logo)
        ImageView mChannelLogoView;
        @BindView(R.id.tv_channel_item_channel_number)
        TextView mChannelNumberView;
        @BindView(R.id.tv_channel_item_channel_title)
        TextView mChannelTitleViewTop;
        @BindView(R.id.tv_channel_item_channel_title_center)
        TextView mChannelTitleViewCenter;
        // Holds a reference to either mChannelTitleViewTop or mChannelTitleViewCenter, depending on whether a program description is present
        TextView mChannelTitleView;
        @BindView(R.id.tv_channel_item_program_item_description)
        TextView mProgramItemDescriptionView;
        @BindView(R.id.tv_channel_item_program_item_progress)
        ProgressBar mProgramItemProgressView;
        @BindView(R.id.tv_channel_item_details_button)
        ImageButton mDetailsButton;

        private final TvChannelContract.Presenter mPresenter;

        ChannelItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // One presenter is created for each holder, with this holder as its view.
            mPresenter = new TvChannelPresenter(view.getContext(), this);
            // The tag lets the shared OnItemViewClickListener find this holder from the clicked
            // view.
            view.setTag(this);
            view.setOnClickListener(mOnItemViewClickListener);
            view.setOnLongClickListener(mOnItemViewClickListener);
            // On devices that are not phones, the details button keeps the visibility set in the
            // layout.
            if (Utils.isPhoneDevice(view.getContext())) {
                mDetailsButton.setVisibility(View.VISIBLE);
            }
            // This is null when the layout has no such view, and indicateFavorite checks for that.
            mFavoriteStarOffView = view.findViewById(R.id.tv_channel_item_favorite_star_off);
        }

        public void bind(TvGuideChannel channel) {
            mPresenter.bind(channel);
        }

        @OnClick(R.id.tv_channel_item_details_button)
        void onDetailsButtonClick() {
            notifyOnItemClicked(getAdapterPosition());
        }


        @Override
        public void showChannel(Uri logoUri, String channelNumber, String channelTitle, String programDescription, int programProgress) {

            // Glide ties the load to the adapter's context; a new load into the same ImageView
            // replaces the pending one when the row is recycled.
            Glide.with(mContext)
                .load(logoUri)
                .into(mChannelLogoView);
            mChannelNumberView.setText(channelNumber);
            // programDescription must not be null. Because of the trim, a description made only of
            // spaces counts as empty, and the title moves to the centred view.
            if (TextUtils.isEmpty(programDescription.trim())) {
                //noinspection ConstantConditions
                mChannelTitleViewTop.setVisibility(View.GONE);
                mChannelTitleViewCenter.setVisibility(View.VISIBLE);
                mChannelTitleView = mChannelTitleViewCenter;
            } else {
                mChannelTitleViewTop.setVisibility(View.VISIBLE);
                mChannelTitleViewCenter.setVisibility(View.GONE);
                mChannelTitleView = mChannelTitleViewTop;
            }
            // After the branch, mChannelTitleView points at whichever title view is visible.
            mChannelTitleView.setText(channelTitle);
            mProgramItemDescriptionView.setText(programDescription);
            mProgramItemProgressView.setProgress(programProgress);
        }

        /**
         * Updates this visible list item with a new timing
         */
        void updateTimeLineIndicator(int programProgress) {
            // Only the progress bar changes; the text and logo stay as they were last bound.
            mProgramItemProgressView.setProgress(programProgress);
        }

        /**
         * The progress, error and logout callbacks of the contract do nothing for a row, and both
         * showError variants return null, so callers get no dialog.
         */
        @Override
        public void showProgress() {

        }

        @Override
        public void showProgress(int messageResId) {

        }

        @Override
        public void dismissProgress() {

        }

        @Override
        public AlertDialog showError(int messageResId, DialogInterface.OnClickListener... buttonActions) {
            return null;
        }

        @Override
        public AlertDialog showError(String message, DialogInterface.OnClickListener... buttonActions) {
            return null;
        }

        @Override
        public void logout() {

        }

        /**
         * Indicators adjustment.
         */

        @Override
        public void indicateFavorite(boolean show) {
            mFavoriteStarView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (mFavoriteStarOffView != null) {
                // When the off star exists, it always shows the opposite state to the on star.
                mFavoriteStarOffView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void indicateMultipleAudioTracks(boolean show) {
            // INVISIBLE keeps the indicator's space, so neighbouring views stay in place when it
            // is hidden.
            mAudioIndicatorView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Notifies the synchronization presenter, held by a weak reference, that the visible list items may have changed.
     */
    private static class DelayedCancellableMessageHandler extends Handler {
        /**
         * The weak reference lets the presenter be collected while delayed messages are still
         * queued; a message that arrives after that does nothing.
         */
        private final WeakReference<ChannelListSynchronizationPresenter> mPresenterRef;

        DelayedCancellableMessageHandler(ChannelListSynchronizationPresenter presenter) {
            mPresenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is handled the same way, whatever its code.
            final ChannelListSynchronizationPresenter presenter = mPresenterRef.get();
            if (presenter != null) {
                presenter.onItemsVisibilityChanged();
            }
        }
    }

    /**
     * Handles clicks and long clicks on the channel items
     */
    class OnItemViewClickListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View view) {
            ChannelItemViewHolder holder = (ChannelItemViewHolder) view.getTag();
            notifyOnItemClicked(holder.getAdapterPosition());
        }

        /**
         * Long press toggles the favorite state of the channel
         */
        @Override
        public boolean onLongClick(View view) {
            ChannelItemViewHolder holder = (ChannelItemViewHolder) view.getTag();
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            // The toggle takes the adapter position, so the favourites presenter must index the
            // same list as mItems.
            mFavoritesPresenter.toggleChannelFavorited(position);

            // The item is not refreshed here in the category with id 1000
            if (mTvGuideContext.getCurrentCategory().getId() != TvGuide.CATEGORY_ID_FAVORITES) {
                // Redraws only this row, so its star shows the new state.
                notifyItemChanged(position);
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

    }

    private void startLiveTimeIndicatorTask() {
        // Stopping first keeps at most one timer running for each adapter.
        stopLiveTimeIndicatorTask();

        // Every minute, update the current program time indicator over visible channels
        mLiveTimeIndicatorTaskSubscription =
            Observable.interval(TIMER_INTERVAL_MINUTES_LIVE_TIME_TASK, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    timerStep -> {
                        if (mRecyclerView == null) {
                            return;
                        }
                        // The cast relies on the list using a LinearLayoutManager, which the
                        // fragment sets.
                        LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        if (llm == null) {
                            return;
                        }
                        int firstIndex = llm.findFirstVisibleItemPosition();
                        if (firstIndex == RecyclerView.NO_POSITION) { // no visible items
                            return;
                        }
                        int lastIndex = llm.findLastVisibleItemPosition();
                        for (int i = firstIndex; i <= lastIndex; i++) {
                            // Rows that are not laid out return null and are skipped.
                            ChannelItemViewHolder holder = (ChannelItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                TvGuideChannel channel = mItems.get(holder.getAdapterPosition());
                                // A channel without a schedule shows 0%.
                                int progressPercent = channel.hasSchedule() ? channel.getCurrentProgram().getTime().getProgressPercent() : 0;
                                holder.updateTimeLineIndicator(progressPercent);
                                Timber.d("%s @startLiveTimeIndicatorTask, step %s - %d%%", LogTopic.TIMER, holder.mChannelNumberView.getText(), progressPercent);
                            }
                        }
                    },
                    error -> Timber.d("%s @startListUpdateTimerTask, error %s", LogTopic.TIMER, error.getMessage()),
                    () -> Timber.d("%s @startListUpdateTimerTask, completed", LogTopic.TIMER)
                );
    }

    private void stopLiveTimeIndicatorTask() {
        // The field stays set after unsubscribing, and unsubscribing an Rx subscription again has
        // no effect.
        if (mLiveTimeIndicatorTaskSubscription != null) {
            mLiveTimeIndicatorTaskSubscription.unsubscribe();
        }
    }


}
