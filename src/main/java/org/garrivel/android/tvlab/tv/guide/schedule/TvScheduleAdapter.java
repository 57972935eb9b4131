/*
 * Shows one day's programs for the current channel in a RecyclerView, with a D-pad driven cursor
 * held by a DpadCursorLinearScroller that is created when the adapter is attached. Selection
 * changes, actions, clicks and day changes are posted on the EventBus with the shared
 * TvGuideContext, while long clicks go to the Listener. set and setTransitionState reload the rows
 * and then place the cursor again: on the data source's current date they select a position and
 * centre it, and on other dates they restate the scroller's own position. Several methods use
 * mScroller without a null check, so they must run only after onAttachedToRecyclerView. The focus
 * flag set by onFocusReceived and onFocusReleased decides whether the cursor is drawn active or
 * inactive.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorLinearScroller;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorScroller;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelActionEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

/**
 * Implements the scroller's listener so that cursor moves and top or bottom edge hits come back
 * here as selection events and day changes.
 */
class TvScheduleAdapter extends RecyclerView.Adapter<TvScheduleAdapter.TvScheduleItemViewHolder> implements DpadCursorScroller.Listener {

    private static final String TAG = TvScheduleAdapter.class.getSimpleName();

    /**
     * Replaced as a whole by set. getItemCount treats null as empty, but set, setTransitionState
     * and onFocusReceived call size() on it directly.
     */
    private List<TvGuideProgram> mItems;
    private RecyclerView mRecyclerView;
    private final LayoutInflater mInflater;
    private DpadCursorLinearScroller mScroller;
    private PaneTransitionState mTransitionState = PaneTransitionState.FULL_SIZE;
    private PaneAnimationCourse mAnimationCourse = PaneAnimationCourse.NONE;
    private final Listener mListener;
    /**
     * Used when the scroller is created and again by set, which reattaches the scroller at this
     * position.
     */
    private int mInitialSelectPosition;
    /**
     * Chooses between the active and inactive cursor, and on TV devices it also becomes part of
     * the view type.
     */
    private boolean mHasFocus;
    private boolean mIsTvDevice;
    private final boolean mIsPhoneDevice;
    /**
     * Read again from the current channel in the constructor and in set, so a channel change takes
     * effect only through set.
     */
    private boolean mChannelHasArchive;
    private final TvDataContract mDS;
    private final TvGuideContext mTvContext;
    /**
     * One instance serves every row. It finds the row's holder through the view tag that the
     * holder's constructor sets.
     */
    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener();

    /**
     * Needs the App component to be ready and a current channel in the guide context, because it
     * reads hasArchive() straight away.
     */
    TvScheduleAdapter(Context context, List<TvGuideProgram> items, int initialSelectPosition, boolean hasFocus, Listener listener) {

        mItems = items;
        mInitialSelectPosition = initialSelectPosition;
        mHasFocus = hasFocus;
        mListener = listener;
        mIsTvDevice = Utils.isTvDevice(context);
        mIsPhoneDevice = Utils.isPhoneDevice(context);
        mTvContext = App.getComponent().getTvGuideContext();
        mDS = App.getComponent().getTvDataSource();
        mChannelHasArchive = mTvContext.getCurrentChannel().hasArchive();

        mInflater = LayoutInflater.from(context);
    }

    /**
     * The rows are refreshed before the scroller is reattached, so the scroller's selection state
     * starts at the new initial position against the new list.
     */
    public void set(List<TvGuideProgram> items, int initialSelectPosition, boolean hasFocus) {
        mItems = items;
        mInitialSelectPosition = initialSelectPosition;
        mHasFocus = hasFocus;
        mChannelHasArchive = mTvContext.getCurrentChannel().hasArchive();

        notifyDataSetChanged();

        // Before the adapter is attached there is no scroller; onAttachedToRecyclerView then does
        // the first selection.
        if(mScroller!=null) {

            // (Re)-attach scroller containing internal selection state
            mScroller.attach(mInitialSelectPosition);

            // Init internal components here which expect the first layout pass to happen
            if(mItems.size()>0) {
                final boolean browsedDateIsCurrentDate = 
                        mTvContext.getBrowsingDate().equals(mDS.getCurrentDate());

                if(browsedDateIsCurrentDate) {

                    // when browsing current date, immediately scroll to currently airing program,
                    // i.e. the first item after the end of recorded programs

                    Log.d(TAG, "set: select position to center "+ mInitialSelectPosition);
                    // Uses the same two flags that onAttachedToRecyclerView passes for its first
                    // selection.
                    mScroller.selectPosition(mInitialSelectPosition, true, true);
                }
                else {

                    // otherwise preserve current scroll position and notify appropriate components

                    final int position = mScroller.getSelectedPosition();

                    Log.d(TAG, "set: restate current position "+ position);

                    // The position is read before restating, and the event is posted afterwards,
                    // so listeners receive the kept index against the new day's list.
                    mScroller.restateCurrentPosition();
                    notifyOnItemSelected(position);
                }
            }
        }
    }

    @Override
    public TvScheduleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = mInflater.inflate(R.layout.tv_schedule_list_item, null);
        return new TvScheduleItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TvScheduleItemViewHolder holder, int position) {

        holder.bind(mItems.get(position));
    }

    /**
     * Packs three states into decimal digits: hundreds for the selected row, tens for focus on TV
     * devices, and units for disposition (2 live, 1 recorded on an archive channel, 0 otherwise).
     * For example, the selected live row on a focused TV gives 100+10+2 = 112, and an unselected
     * recorded row on a phone gives 1. onCreateViewHolder ignores the type, so every type uses the
     * same layout.
     */
    @Override
    public int getItemViewType(int position) {

        final TvGuideProgram program = mItems.get(position);
        // Evaluated on every call, and this runs before binding, so bind normally finds the
        // disposition already set for the current time shift.
        program.evaluateDisposition(mChannelHasArchive, mDS.getUserSettings().getTimeShiftSet().getSelectedTimeShiftHours());

        int value = 0;

        value+= (mScroller.getSelectedPosition() == position ? 1 : 0) * 100;

        if(program.getDisposition() == TvProgramDisposition.LIVE) {
            value+=2;
        }
        else if(program.getDisposition() == TvProgramDisposition.RECORD && mChannelHasArchive) {
            value+=1;
        }

        if(mIsTvDevice) {
            value+= (mHasFocus? 1 : 0) * 10;
        }

        return value;
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows.
        return mItems == null? 0 : mItems.size();
    }

    @Override
    public long getItemId(int position) {

        return mItems.get(position).getId();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;

        Context context = recyclerView.getContext();

        // The item height is a dimension in pixels, truncated to int by the cast.
        mScroller = new DpadCursorLinearScroller(TAG, recyclerView, mInitialSelectPosition,
                (int) context.getResources().getDimension(R.dimen.height_list_item_small), this);

        if(mHasFocus) {

            /* Obtain focus for selection handling by DPAD */
            mRecyclerView.requestFocus();
        }

        // Selection happens after the focus request, so the first cursor can already be drawn as
        // active.
        mScroller.selectPosition(mInitialSelectPosition, true, true);
    }

    public void setTransitionState(PaneTransitionState transitionState) {

        Log.d(TAG, "setTransitionState: "+ mTransitionState.name());

        mTransitionState = transitionState;

        // A collapsed pane is not refreshed; any other state rebinds the rows and then places the
        // cursor again.
        if(transitionState != PaneTransitionState.COLLAPSED && mItems.size()>0) {

            notifyDataSetChanged();

            if(mScroller!=null) {

                final int position = mScroller.getSelectedPosition();

                // Re(set) positions here which expect the first layout pass to happen
                if(mItems.size()>0) {
                    final boolean browsedDateIsCurrentDate = 
                            mTvContext.getBrowsingDate().equals(mDS.getCurrentDate());

                    if(browsedDateIsCurrentDate) {

                            // when browsing current date, immediately scroll to currently airing program,
                            // i.e. the first item after the end of recorded programs

                            Log.d(TAG, "set: select position to center "+ mInitialSelectPosition);
                            // A negative position means nothing is selected, so the initial
                            // position is used; for example, -1 with an initial position of 7
                            // selects 7.
                            mScroller.selectPosition(position < 0? mInitialSelectPosition : position, true, true);
                    }
                    else {

                        // otherwise preserve current scroll position and notify appropriate components
                        Log.d(TAG, "set: restate current position "+ position);

                        // On other dates, when nothing is selected, the cursor is neither restated
                        // nor announced.
                        if(position >= 0) {

                            mScroller.restateCurrentPosition();
                            notifyOnItemSelected(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only read by onLongClick, where any course other than NONE blocks long clicks.
     */
    public void setAnimationCourse(PaneAnimationCourse animationCourse) {

        mAnimationCourse = animationCourse;
    }

    /**
     * Has an effect only after attachment. updateCursor redraws the selected row with the active
     * cursor, and it is skipped for an empty list.
     */
    public synchronized void onFocusReceived() {

        mHasFocus = true;

        if(mRecyclerView!=null) {

            /* Obtain focus for selection handling by DPAD */
            mRecyclerView.requestFocus();

            if(mItems.size()>0) {

                mScroller.updateCursor();
            }
        }
    }

    /**
     * Only clears the flag and the view focus; the cursor views keep their look until the next
     * bind or cursor update.
     */
    public synchronized void onFocusReleased() {

        mHasFocus = false;

        if(mRecyclerView!=null) {

            mRecyclerView.clearFocus();
        }
    }

    private int getSelectedPosition() {

        return mScroller.getSelectedPosition();
    }

    /**
     * Returns null when nothing is selected or the selected row is not laid out, for example when
     * it has scrolled off screen.
     */
    public View getCursorAnchorView() {

        final RecyclerView.ViewHolder holder = 
                mRecyclerView.findViewHolderForLayoutPosition(mScroller.getSelectedPosition());

        return (holder != null)? holder.itemView : null;
    }

    /**
     * Out-of-range indexes are dropped silently: with 5 items, 0 to 4 are posted while -1 and 5
     * are ignored.
     */
    private void notifyOnItemSelected(int index) {

        if(this.mItems!=null && index >= 0 && index <= mItems.size()-1) {

            EventBus.getDefault().post(new TvProgramSelectedEvent(
                    mTvContext, this.mItems.get(index), index, this.mItems.size()));
        }
    }

    private void notifyOnItemAction(int index) {

        if(this.mItems!=null && index >=0 && index <= mItems.size()-1) {

            EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(
                    mTvContext, this.mItems.get(index), index, this.mItems.size()));
        }
    }

    /**
     * Has no bounds check and relies on callers passing a checked adapter position.
     */
    private void notifyOnItemClick(int index) {

        EventBus.getDefault().post(new TvScheduleItemClickedEvent(mTvContext, mItems.get(index), index, mItems.size()));
    }

    /**
     * Passes the flags to the scroller unchanged and does nothing before attachment.
     */
    public void setSelectPosition(int position, boolean... params) {

        // TODO notify on set position?

        if(mScroller!=null) {

            mScroller.selectPosition(position, params);
        }
    }

    /**
     * Unlike notifyOnItemAction, this does no range check, so a selection must exist when it is
     * called.
     */
    public void startArchiveProgramPlayback() {

        final int position = mScroller.getSelectedPosition();

        EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(
                mTvContext, mItems.get(position), position, mItems.size()));
    }

    /**
     * Carries only the context, so the receiver works out the channel from it.
     */
    public void startLiveProgramPlayback() {

        EventBus.getDefault().post(new TvChannelActionEvent(mTvContext));
    }

    /**
     * Delegates DPAD key processing to scrolling helper.
     * @param keyCode  key code to process in a default behaviour way.
     */
    public void handleDirectionDpadKey(int keyCode) {
        
        mScroller.handleDirectionDpadKey(keyCode);
    }

    /**
     * Handles DPAD center button key.
     */
    public void handleActionDpadKey() {
        
        // When nothing is selected, notifyOnItemAction's range check drops the request.
        notifyOnItemAction(mScroller.getSelectedPosition());
    }

    @Override
    public void onItemSelected(int index, int previousPosition) {
        
        // previousPosition is not used.
        notifyOnItemSelected(index);
    }

    @Override
    public void onTopEdgeHit() {

        // Only days inside the data source's week range are requested; for example, on the first
        // day of the range the previous day is outside it and nothing happens. The scroller is
        // detached before posting and stays detached until set reattaches it for the new day.
        final LocalDate previousDayToBrowse = mTvContext.getBrowsingDate().minusDays(1);

        if(mDS.getWeekDayRange().contains(previousDayToBrowse)) {

            mScroller.detach();
            EventBus.getDefault().post(new TvPreviousDayRequestedEvent(mTvContext, new TvGuideWeekDay(previousDayToBrowse)));
        }
    }

    @Override
    public void onBottomEdgeHit() {

        // Mirrors onTopEdgeHit for the following day.
        final LocalDate nextDayToBrowse = mTvContext.getBrowsingDate().plusDays(1);

        if(mDS.getWeekDayRange().contains(nextDayToBrowse)) {

            mScroller.detach();
            EventBus.getDefault().post(new TvNextDayRequestedEvent(mTvContext, new TvGuideWeekDay(nextDayToBrowse)));
        }
    }

    @Override
    public void onLeftEdgeHit() {
        
        // NOP
    }

    @Override
    public void onRightEdgeHit() {
        
        // NOP
    }


    public interface Listener {

        /**
         * Its return value is passed straight back from onLongClick, so true marks the long click
         * as handled.
         */
        boolean onItemLongClick(int position);

    }

    /**
     * A first tap on a row only moves the cursor there, and a tap on the row already selected
     * requests playback; both cases also post a click event.
     */
    class OnItemViewClickListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {

            final TvScheduleItemViewHolder holder = (TvScheduleItemViewHolder) v.getTag();
            final int position = holder.getAdapterPosition();

            // The holder can have no adapter position while its row is being removed or before
            // layout, so the click is ignored.
            if(position == RecyclerView.NO_POSITION) {
                return;
            }

            if(position != mScroller.getSelectedPosition()) {

                mScroller.selectPosition(position, true, false);
            } 
            else {

                notifyOnItemAction(position);
            }
            notifyOnItemClick(position);
        }

        @Override
        public boolean onLongClick(View v) {

            // Returning false leaves the long click unhandled.
            if(mAnimationCourse != PaneAnimationCourse.NONE) {

                // Ignore long click during transitions
                return false;
            }

            final TvScheduleItemViewHolder holder = (TvScheduleItemViewHolder) v.getTag();
            final int position = holder.getAdapterPosition();

            if(position == RecyclerView.NO_POSITION) {
                return false;
            }

            // The long-pressed row is selected first, so the Listener sees it as current.
            mScroller.selectPosition(position, true, false);

            return mListener.onItemLongClick(position);
        }
    }

    protected class TvScheduleItemViewHolder extends DpadCursorItemViewHolder<TvGuideProgram> {

        @BindView(R.id.tv_schedule_list_item_cursor_inactive)
        View mInactiveCursorView;

        @BindView(R.id.tv_schedule_list_item_cursor_active)
        View mActiveCursorView;

        @BindView(R.id.tv_schedule_list_item_time_and_title)
        TextView mTimeAndTitleView;

        @BindView(R.id.tv_schedule_list_item_status_live)
        ImageView mStatusLiveView;

        @BindView(R.id.tv_schedule_list_item_status_record)
        ImageView mStatusRecordView;

        public TvScheduleItemViewHolder(final View itemView) {

            super(itemView);

            // Set up injections
            ButterKnife.bind(this, itemView);

            // TODO Proper item view click handling
            itemView.setTag(this);
            // The tag set just above is how the shared listener finds this holder.
            itemView.setOnClickListener(mOnItemViewClickListener);
            itemView.setOnLongClickListener(mOnItemViewClickListener);
        }

        @Override
        public void bind(TvGuideProgram program) {

            final String time = program.getTime().getShortTimeString();
            final String title = program.getTitle();
            // Time and title are separated by two spaces, and only the time is bold; for example,
            // time "20:15" gets a bold span over characters 0 to 5.
            final SpannableString timeAndTitle = new SpannableString(time + "  " +title);
            timeAndTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTimeAndTitleView.setText(timeAndTitle);

            // Fallback for a program whose disposition has not been evaluated yet.
            if(program.getDisposition() == null) {

                program.evaluateDisposition(mChannelHasArchive, mDS.getUserSettings().getTimeShiftSet().getSelectedTimeShiftHours());
            }
            
            switch(program.getDisposition()) {

                case LIVE:

                    mStatusLiveView.setVisibility(View.VISIBLE);
                    mStatusRecordView.setVisibility(View.GONE);
                    break;
                    
                case RECORD:

                    mStatusRecordView.setVisibility(View.VISIBLE);
                    mStatusLiveView.setVisibility(View.GONE);
                    break;

                default:

                    mStatusRecordView.setVisibility(View.GONE);
                    mStatusLiveView.setVisibility(View.GONE);
            }

            // Only the selected row shows a cursor. Every rebind after notifyDataSetChanged
            // therefore also updates the cursor state.
            if(getSelectedPosition() == getAdapterPosition()) {

                showCursor();
            }
            else {

                hideCursor();
            }
        }

        @Override
        public void showCursor() {

            final boolean activateCursor = mHasFocus // list currently has focus
                    || mIsPhoneDevice; // app works on a phone, no movable focus pointer control available

            // only toggle visibility if there's a mismatch
            if(activateCursor) {

                if(mInactiveCursorView.getVisibility() != View.INVISIBLE || 
                        mActiveCursorView.getVisibility() != View.VISIBLE) {

                    mInactiveCursorView.setVisibility(View.INVISIBLE);
                    mActiveCursorView.setVisibility(View.VISIBLE);
                }
            }
            else { // display inactive cursor

                if(mInactiveCursorView.getVisibility() != View.VISIBLE || 
                        mActiveCursorView.getVisibility() != View.INVISIBLE) {

                    mInactiveCursorView.setVisibility(View.VISIBLE);
                    mActiveCursorView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Both cursor views are set to INVISIBLE rather than GONE, so they keep their layout space
         * and the row does not change size.
         */
        @Override
        public void hideCursor() {

            // only toggle visibility if there's a mismatch
            if(mInactiveCursorView.getVisibility() != View.INVISIBLE || mActiveCursorView.getVisibility() != View.INVISIBLE) {

                mInactiveCursorView.setVisibility(View.INVISIBLE);
                mActiveCursorView.setVisibility(View.INVISIBLE);
            }
        }

        void applyAnimationTransition(PaneAnimationCourse animationCourse, final float offset) {
        }
    }
}
