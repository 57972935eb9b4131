/*
 * Binds guide channels to rows and keeps a single selected row. Each holder creates its own
 * TvChannelPresenter; onBindViewHolder hands the channel to that presenter, which calls back into
 * showChannel and the mark methods, then paints the cursor background. The cursor changes through
 * set, selectPosition and setFocus, each binding again only the rows whose look changes and
 * scrolling the attached RecyclerView to the cursor. Taps and long taps go to the Listener by
 * adapter position.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;

/**
 * Rows of the channels pane, each with its own TvChannelPresenter (the TV twin of
 * TvPhoneChannelListAdapter). The adapter keeps the D-pad cursor: the selected row is highlighted,
 * brighter while the pane has the focus.
 */
public class TvChannelListAdapter extends RecyclerView.Adapter<TvChannelListAdapter.ChannelItemViewHolder> {

    /**
     * Notified when a row is tapped (the cursor moves there) or long tapped.
     */
    interface Listener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final Listener mListener;
    /**
     * Held as given and never copied; null counts as an empty list.
     */
    private List<TvGuideChannel> mItems;
    /**
     * NO_POSITION (-1) when the list is null or empty, or no cursor has been set yet.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    private boolean mHasFocus = false;
    /**
     * Known only after the adapter is attached; until then scrollToSelected does nothing.
     */
    private RecyclerView mRecyclerView;

    TvChannelListAdapter(Context context, List<TvGuideChannel> items, Listener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mListener = listener;
    }

    void set(List<TvGuideChannel> items, int selectPosition) {
        mItems = items;
        // Clamped into the list: with 10 items, 12 gives 9 and -3 gives 0, while a null or empty
        // list gives NO_POSITION.
        mSelectedPosition = (items == null || items.isEmpty()) ? RecyclerView.NO_POSITION :
                Math.max(0, Math.min(selectPosition, items.size() - 1));
        // A full refresh, since the whole list may have changed.
        notifyDataSetChanged();
        scrollToSelected();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public ChannelItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelItemViewHolder(mInflater.inflate(R.layout.tv_channel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelItemViewHolder holder, int position) {
        // The presenter fills the row first, then the background is painted.
        holder.bind(mItems.get(position));
        if (position != mSelectedPosition) {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,
                    mHasFocus ? R.color.tv_guide_cursor_active : R.color.tv_guide_cursor_inactive));
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Negative when there is no such row.
     */
    @Override
    public long getItemId(int position) {
        // Gives -1 for a null list or an index outside it, NO_POSITION included; the cursor
        // getters below treat that as no selected row.
        return (mItems == null || position < 0 || position >= mItems.size()) ?
                -1 : mItems.get(position).getId();
    }

    /**
     * @return the id of the channel under the cursor; negative when none is.
     */
    public long getSelectedChannelId() {
        return getItemId(mSelectedPosition);
    }

    int getSelectedPosition() {
        return mSelectedPosition;
    }

    TvGuideChannel getSelectedChannel() {
        // The check goes through getItemId, so a NO_POSITION cursor yields null rather than an
        // index error.
        return getItemId(mSelectedPosition) < 0 ? null : mItems.get(mSelectedPosition);
    }

    /**
     * Shows again the favourite mark of the channel under the cursor.
     */
    public void indicateSelectedChannelFavorite() {
        // Binding the row again runs its presenter's bind on the same channel.
        if (mSelectedPosition != RecyclerView.NO_POSITION) notifyItemChanged(mSelectedPosition);
    }

    /**
     * Moves the cursor; false when the position is outside the list or already selected.
     */
    boolean selectPosition(int position) {
        if (position < 0 || position >= getItemCount() || position == mSelectedPosition) return false;
        int formerPosition = mSelectedPosition;
        mSelectedPosition = position;
        // When there was no cursor, there is no old row to clear.
        if (formerPosition != RecyclerView.NO_POSITION) notifyItemChanged(formerPosition);
        notifyItemChanged(position);
        scrollToSelected();
        return true;
    }

    void setFocus(boolean hasFocus) {
        mHasFocus = hasFocus;
        // Only the cursor row's colour depends on focus.
        if (mSelectedPosition != RecyclerView.NO_POSITION) notifyItemChanged(mSelectedPosition);
    }

    private void scrollToSelected() {
        if (mRecyclerView != null && mSelectedPosition != RecyclerView.NO_POSITION) {
            mRecyclerView.scrollToPosition(mSelectedPosition);
        }
    }

    /**
     * The holder is also the MVP view of its own presenter, rebound to each channel.
     */
    class ChannelItemViewHolder extends RecyclerView.ViewHolder implements TvChannelContract.View {

        final View mFavoriteStarView;
        final View mAudioIndicatorView;
        final ImageView mChannelLogoView;
        final TextView mChannelNumberView;
        final TextView mChannelTitleViewTop;
        final TextView mChannelTitleViewCenter;
        final TextView mProgramItemDescriptionView;
        final ProgressBar mProgramItemProgressView;
        /**
         * Created once per holder and kept as the holder is bound to other channels.
         */
        private final TvChannelContract.Presenter mPresenter;

        ChannelItemViewHolder(View view) {
            super(view);
            mFavoriteStarView = view.findViewById(R.id.tv_channel_item_favorite_star);
            mAudioIndicatorView = view.findViewById(R.id.tv_channel_item_audio_indicator);
            mChannelLogoView = view.findViewById(R.id.tv_channel_item_logo);
            mChannelNumberView = view.findViewById(R.id.tv_channel_item_channel_number);
            mChannelTitleViewTop = view.findViewById(R.id.tv_channel_item_channel_title);
            mChannelTitleViewCenter = view.findViewById(R.id.tv_channel_item_channel_title_center);
            mProgramItemDescriptionView = view.findViewById(R.id.tv_channel_item_program_item_description);
            mProgramItemProgressView = view.findViewById(R.id.tv_channel_item_program_item_progress);
            // The holder itself is passed as the presenter's view, so the presenter's calls paint
            // this row.
            mPresenter = new TvChannelPresenter(view.getContext(), this);
            view.setOnClickListener(v -> {
                // Taps made while the row's place is pending after a data change report
                // NO_POSITION and are dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) mListener.onItemClick(getAdapterPosition());
            });
            view.setOnLongClickListener(v -> {
                // Returning false leaves the long tap unconsumed.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                mListener.onItemLongClick(getAdapterPosition());
                return true;
            });
        }

        void bind(TvGuideChannel channel) {
            mPresenter.bind(channel);
        }

        @Override
        public void showChannel(Uri logoUri, String channelNumber, String channelTitle,
                                String programDescription, int programProgress) {
            // Glide loads the logo into the row's image view through the adapter's context.
            Glide.with(mContext).load(logoUri).into(mChannelLogoView);
            mChannelNumberView.setText(channelNumber);
            // Without a program line the title is centred in the row.
            boolean noProgram = TextUtils.isEmpty(programDescription.trim());
            // A description of only spaces counts as none. programDescription must not be null,
            // since trim is called on it.
            mChannelTitleViewTop.setVisibility(noProgram ? View.GONE : View.VISIBLE);
            mChannelTitleViewCenter.setVisibility(noProgram ? View.VISIBLE : View.GONE);
            (noProgram ? mChannelTitleViewCenter : mChannelTitleViewTop).setText(channelTitle);
            mProgramItemDescriptionView.setText(programDescription);
            // Passed straight to the ProgressBar, which clamps it to the bar's range.
            mProgramItemProgressView.setProgress(programProgress);
        }

        @Override
        public void indicateFavorite(boolean show) {
            mFavoriteStarView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void indicateMultipleAudioTracks(boolean show) {
            // INVISIBLE keeps the mark's space in the row, while the favourite star uses GONE and
            // gives its space up.
            mAudioIndicatorView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        // A row shows no progress or errors of its own.

        @Override
        public void showProgress(int messageResId) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void dismissProgress() {
        }

        @Override
        public AlertDialog showError(int messageResId, DialogInterface.OnClickListener... onClickListeners) {
            // No dialog is built, so callers get null.
            return null;
        }

        @Override
        public AlertDialog showError(String message, DialogInterface.OnClickListener... onClickListeners) {
            // No dialog is built here either; callers get null.
            return null;
        }

        @Override
        public void logout() {
        }
    }
}
