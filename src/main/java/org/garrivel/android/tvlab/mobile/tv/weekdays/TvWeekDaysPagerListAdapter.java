/*
 * Shows the guide's week days as a horizontal pager of day labels and keeps the shared guide
 * context's browsing date in step with the day on screen. The presenter supplies the days and the
 * starting position. After the adapter is attached, a PagerSnapHelper makes scrolling rest on one
 * day. A scroll listener then writes the first visible day's date into the guide context and calls
 * onWeekDaySelected whenever that day changes. The previous and next methods make the same change
 * one step at a time, and all these paths share mCurrentVisiblePosition as the current day.
 */
package org.garrivel.android.tvlab.mobile.tv.weekdays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.schedule.TvScheduleContract;

public class TvWeekDaysPagerListAdapter extends RecyclerView.Adapter<TvWeekDaysPagerListAdapter.TvWeekDayViewHolder> {

    private static final String TAG = "TvWeekDaysPagerListAdapter";

    private final LayoutInflater mInflater;
    private final TvGuideContext mTvGuideContext =  App.getComponent().getTvGuideContext();
    private final TvScheduleContract.Presenter mPresenter;

    private List<TvGuideWeekDay> mItems;

    /**
     * Set only in onAttachedToRecyclerView; updateContext, selectPosition and the previous/next
     * methods all use it, so they need the adapter attached first.
     */
    private RecyclerView mRecyclerView;
    /**
     * Index in mItems of the day last treated as selected; the scroll listener reports only when
     * the settled position differs from it.
     */
    private int mCurrentVisiblePosition;

    public TvWeekDaysPagerListAdapter(Context context, TvScheduleContract.Presenter presenter) {
        mPresenter = presenter;
        mItems = mPresenter.getWeekDays();
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public TvWeekDayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tv_week_day_pager_list_item, parent, false);
        return new TvWeekDayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TvWeekDayViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // enable center positioning using the snap helper
        final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        // scroll to initial position
        int position = mPresenter.getWeekDaySelectPosition();
        // Seeding this from the presenter means the listener treats that day as already selected,
        // so settling on it does not call onWeekDaySelected again.
        mCurrentVisiblePosition = position;
        recyclerView.scrollToPosition(mCurrentVisiblePosition);
        // add scroll listener
        final OnDaysPagerScrollListener onDaysPagerScrollListener = new OnDaysPagerScrollListener();
        recyclerView.addOnScrollListener(onDaysPagerScrollListener);
    }

    public class TvWeekDayViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_week_day_pager_list_item_text) TextView mTextView;

        public TvWeekDayViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setTag(this);
        }

        public void bind(TvGuideWeekDay tvGuideWeekday) {
            String s = String.format("%s %s",
                    tvGuideWeekday.getWeekDayString(),
                    tvGuideWeekday.getMonthDayString());
            mTextView.setText(s);
        }
    }

    private class OnDaysPagerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() != null) {
                // The cast needs a LinearLayoutManager or a subclass. Example: with
                // mCurrentVisiblePosition 2, an idle state whose first visible position is 3
                // stores day 3's date and notifies the presenter, while a first visible position
                // of 2 reports nothing.
                int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstPosition != mCurrentVisiblePosition) {
                    mCurrentVisiblePosition = firstPosition;
                    TvGuideWeekDay tvGuideWeekday = mItems.get(firstPosition);
                    mTvGuideContext.setBrowsingDate(tvGuideWeekday.getDate());
                    mPresenter.onWeekDaySelected();
                }
            }
        }
    }

    /**
     * Re-reads the selected position from the presenter, jumps there and registers another scroll
     * listener on the attached list; no date is written here.
     */
    public void updateContext() {
        int position = mPresenter.getWeekDaySelectPosition();
        mCurrentVisiblePosition = position;
        mRecyclerView.scrollToPosition(mCurrentVisiblePosition);
        // add scroll listener
        final OnDaysPagerScrollListener onDaysPagerScrollListener = new OnDaysPagerScrollListener();
        mRecyclerView.addOnScrollListener(onDaysPagerScrollListener);
    }

    /**
     * Scrolls to the given position, but takes mCurrentVisiblePosition from the presenter rather
     * than from the argument; no date is written and no presenter call is made.
     */
    public void selectPosition(int position) {
        mCurrentVisiblePosition = mPresenter.getWeekDaySelectPosition();

        mRecyclerView.scrollToPosition(position);
    }


    public void scrollToPreviousPosition(){
        // Example: at position 3 this moves to 2, scrolls there, stores day 2's date and notifies
        // the presenter; at 0 nothing happens.
        if (mCurrentVisiblePosition > 0) {
            mRecyclerView.scrollToPosition(--mCurrentVisiblePosition);
            mTvGuideContext.setBrowsingDate(mItems.get(mCurrentVisiblePosition).getDate());
            mPresenter.onWeekDaySelected();
        }
    }

    public void scrollToNextPosition(){
        // With 7 days the last index is 6, so at 6 nothing happens; below that the step mirrors
        // the previous method.
        if (mCurrentVisiblePosition < mItems.size() - 1) {
            mRecyclerView.scrollToPosition(++mCurrentVisiblePosition);
            mTvGuideContext.setBrowsingDate(mItems.get(mCurrentVisiblePosition).getDate());
            mPresenter.onWeekDaySelected();
        }
    }

}
