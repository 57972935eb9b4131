/*
 * Lists the presenter's week days in a RecyclerView with one selected day, tracked by a
 * DpadCursorLinearScroller that exists only after onAttachedToRecyclerView. Each selection change
 * waits 500 ms and, unless a newer one replaces it, posts a selected-day event when that day
 * differs from the context's browsing date. Clicking the already selected day posts an action
 * event for today or earlier. Focus changes redraw items so the cursor switches between its active
 * and inactive look, and between onStart and onStop a timer redraws everything at each local
 * midnight.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorLinearScroller;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorScroller;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.program.TvProgramContract;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Adapter to handle TvGuideWeekDay items listing with DpadCursorScroller.
 */

public class TvWeekDaysAdapter
        extends RecyclerView.Adapter<TvWeekDaysAdapter.TvWeekDayViewHolder>
        implements DpadCursorScroller.Listener {

    private static final String TAG = "TvWeekDaysAdapter";

    /**
     * Debounce window: only a selection that stays put this long is reported.
     */
    private static final long DELAY_ON_ITEM_SELECTED_MILLIS = 500L;

    /**
     * Pending debounce timer; each new selection cancels and replaces it.
     */
    private Subscription mSelectNotificationSubscription;
    /**
     * Midnight redraw timer, started by onStart and cancelled by onStop.
     */
    Subscription mDateChangeMonitorSubscription;

    private final TvProgramContract.Presenter mPresenter;
    private final TvGuideContext mTvGuideContext;
    private final boolean mIsTvDevice;
    private final LayoutInflater mInflater;

    private RecyclerView mRecyclerView;
    private DpadCursorLinearScroller mScroller;
    private OnItemViewClickListener mOnItemViewClickListener;

    private PaneTransitionState mTransitionState;
    private boolean mHasFocus = false;
    /**
     * Sent with the selected-day event: set true by D-pad navigation, false by setSelectPosition;
     * clicks leave it unchanged.
     */
    private boolean mIsSelectedByScrollingDays = true;

    /**
     * The scroller is not created here, so mScroller stays null until the adapter is attached to a
     * RecyclerView.
     */
    public TvWeekDaysAdapter(Context context, TvProgramContract.Presenter presenter, boolean hasFocus) {

        mOnItemViewClickListener = new OnItemViewClickListener();

        mPresenter = presenter;
        mHasFocus = hasFocus;
        mTvGuideContext = App.getComponent().getTvGuideContext();
        mInflater = LayoutInflater.from(context);
        mIsTvDevice = Utils.isTvDevice(context);
    }

    @Override
    public TvWeekDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TvWeekDayViewHolder(mInflater.inflate(R.layout.tv_week_day_item, null));
    }

    @Override
    public void onBindViewHolder(TvWeekDayViewHolder holder, int position) {
        // Positions index the presenter's week-day list directly.
        holder.bind(mPresenter.getWeekDays().get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // 0: not selected, 1: selected without focus on a TV device, 2: selected
        if (mScroller.getSelectedPosition() == position) {
            // On a TV device without focus the selected item gets 1; on a non-TV device it gets 2
            // whether focused or not.
            return (!mHasFocus && mIsTvDevice) ? 1 : 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // An absent list counts as zero items.
        return mPresenter.getWeekDays() != null ? mPresenter.getWeekDays().size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // The scroller starts at the presenter's stored position, uses the week-day card height as
        // its item size and reports back to this adapter.
        mScroller = new DpadCursorLinearScroller(TAG, mRecyclerView, mPresenter.getWeekDaySelectPosition(),
                (int) recyclerView.getContext().getResources().getDimension(R.dimen.height_tv_weekday_card),
                this);
        if (mHasFocus) {
            mRecyclerView.requestFocus();
        }
        // Applies the stored position through the scroller so the cursor starts on it.
        mScroller.selectPosition(mPresenter.getWeekDaySelectPosition(), false, false);
    }

    public void setTransitionState(PaneTransitionState paneTransitionState) {
        mTransitionState = paneTransitionState;
    }

    public void onStart() {
        subscribeDateChangeMonitor();
    }

    public void onStop() {
        unsubscribeDateChangeMonitor();
    }

    /**
     * Focus flags decide the cursor look, so all items are rebound after the change.
     */
    public synchronized void onFocusReceived() {
        mHasFocus = true;
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
            notifyDataSetChanged();
        }
    }

    /**
     * After release, the selected item on a TV device is redrawn with the inactive cursor.
     */
    public synchronized void onFocusReleased() {
        mHasFocus = false;
        if (mRecyclerView != null) {
            mRecyclerView.clearFocus();
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the scroller, so it must not run before attachment.
     */
    private int getSelectedPosition() {
        return mScroller.getSelectedPosition();
    }

    /**
     * Marks the selection as not coming from scrolling; before attachment the call is ignored.
     */
    public void setSelectPosition(int position, boolean ... behavior) {
        if (mScroller != null) {
            mIsSelectedByScrollingDays = false;
            mScroller.selectPosition(position, behavior);
        }
    }

    /**
     * The Integer is unboxed for the comparison; the scroller is only called when the position
     * actually changes.
     */
    public void updateSelectPosition(Integer position) {
        if (mScroller != null) {
            if (position != mScroller.getSelectedPosition()) {
                mScroller.selectPosition(position, false);
            }
        }
    }

    /**
     * No event is posted when the browsing date already equals the chosen day.
     */
    private void notifyOnItemSelected(int position) {
        TvGuideWeekDay selectedWeekDay = mPresenter.getWeekDays().get(position);
        if (!mTvGuideContext.getBrowsingDate().equals(selectedWeekDay.getDate())) {
            EventBus.getDefault().post(new TvWeekDaySelectedEvent(mTvGuideContext, selectedWeekDay, mIsSelectedByScrollingDays));
        }
    }

    /**
     * Only days up to today, by LocalDate.now() in the default zone, post an action; a future
     * day's click does nothing.
     */
    private void notifyOnItemAction() {
        TvGuideWeekDay selectedWeekDay = mPresenter.getWeekDays().get(mScroller.getSelectedPosition());
        if (selectedWeekDay.getDate().compareTo(LocalDate.now()) <= 0) {
            EventBus.getDefault().post(new TvWeekDayActionEvent(mTvGuideContext, selectedWeekDay));
        }
    }

    @Override
    public void onItemSelected(final int position, int formerPosition) {
        if ((mSelectNotificationSubscription != null) && (!mSelectNotificationSubscription.isUnsubscribed())) {
            mSelectNotificationSubscription.unsubscribe();
        }
        mSelectNotificationSubscription = Observable.timer((DELAY_ON_ITEM_SELECTED_MILLIS), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long tick) -> notifyOnItemSelected(position));
    }

    @Override
    public void onTopEdgeHit() {
    }

    @Override
    public void onBottomEdgeHit() {
    }

    @Override
    public void onLeftEdgeHit() {}

    @Override
    public void onRightEdgeHit() {}

    /**
     * The flag is set before the scroller moves so the resulting selection is reported as
     * scrolling.
     */
    public void handleDirectionDpadKey(int keyCode) {
        mIsSelectedByScrollingDays = true;
        mScroller.handleDirectionDpadKey(keyCode);
    }

    /**
     * A click on another item moves the selection; a click on the selected item triggers the
     * action event; a holder without an adapter position is ignored.
     */
    class OnItemViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final TvWeekDayViewHolder cvh = (TvWeekDayViewHolder) view.getTag();
            int pos = cvh.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            if (pos != mScroller.getSelectedPosition()) {
                mScroller.selectPosition(pos, true, false);
            } else {
                notifyOnItemAction();
            }
        }
    }


    private void subscribeDateChangeMonitor() {
        DateTime now = DateTime.now();
        // At 22:30 the delay is 1.5 hours, 5,400,000 ms, to the next midnight; afterwards the
        // timer fires every 86,400,000 ms.
        long delay = now.plusDays(1).withTimeAtStartOfDay().getMillis() - now.getMillis();
        mDateChangeMonitorSubscription = Observable.interval(
                delay,
                TimeUnit.DAYS.toMillis(1),
                TimeUnit.MILLISECONDS
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Long tick) -> notifyDataSetChanged(),
                        (error) -> Timber.e(error, "%s subscribeDateChangeMonitor: state saveAll timer error: ", LogTopic.WARNING)
                );
    }

    /**
     * Does nothing if never subscribed or already unsubscribed.
     */
    private void unsubscribeDateChangeMonitor() {
        if ((mDateChangeMonitorSubscription != null) && (!mDateChangeMonitorSubscription.isUnsubscribed())) {
            mDateChangeMonitorSubscription.unsubscribe();
        }
    }

    public class TvWeekDayViewHolder extends DpadCursorItemViewHolder<TvGuideWeekDay> {

        @BindView(R.id.tv_week_day_month_day) TextView mMonthDayView;
        @BindView(R.id.tv_week_day_week_day) TextView mWeekDayView;
        @BindView(R.id.tv_week_day_cursor_inactive) View mInactiveCursorView;
        @BindView(R.id.tv_week_day_cursor_active) View mActiveCursorView;

        /**
         * The tag holds the holder so OnItemViewClickListener can find its adapter position.
         */
        public TvWeekDayViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setTag(this);
            view.setOnClickListener(mOnItemViewClickListener);
        }

        @Override
        public void bind(TvGuideWeekDay weekDay) {
            mMonthDayView.setText(weekDay.getMonthDayString());
            mWeekDayView.setText(weekDay.getWeekDayString());
            // Only the scroller's selected position shows a cursor.
            if (getSelectedPosition() == getAdapterPosition()) {
                showCursor();
            } else {
                hideCursor();
            }
        }

        @Override
        public void showCursor() {
            // Matches getItemViewType: inactive cursor on a TV device without focus, active cursor
            // otherwise.
            if (!mHasFocus && mIsTvDevice) {
                mInactiveCursorView.setVisibility(View.VISIBLE);
                mActiveCursorView.setVisibility(View.INVISIBLE);
            } else {
                mInactiveCursorView.setVisibility(View.INVISIBLE);
                mActiveCursorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideCursor() {
            // INVISIBLE keeps the cursor's layout space, so items keep their size whether selected
            // or not.
            mInactiveCursorView.setVisibility(View.INVISIBLE);
            mActiveCursorView.setVisibility(View.INVISIBLE);
        }

        public void applyAnimationTransition(PaneAnimationCourse course, float transitionProgress) {
        }
    }
}
