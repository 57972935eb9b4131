/*
 * Renders program search results as rows showing a formatted start time with the title, plus a
 * live or record icon chosen from the program's disposition under the presenter's archive setting.
 * The adapter holds the list it was given and a presenter. Each view holder binds one list
 * position, and a row tap forwards the holder's adapter position to the presenter's sendResult,
 * which looks that position up in its own last results.
 */
package org.garrivel.android.tvlab.mobile.tv.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvProgramSearchResultsPhoneAdapter
        extends RecyclerView.Adapter<TvProgramSearchResultsPhoneAdapter.SearchResultViewHolder> {

    /**
     * Static, so all adapters share one formatter in the default time zone; a start at 14:30 on
     * the fifth of March renders as "5 Mar   14:30".
     */
    private static final SimpleDateFormat dateFormatter
            = new SimpleDateFormat("d MMM   HH:mm", Locale.US);

    private final List<TvGuideProgram> mItems;
    private final LayoutInflater mInflater;
    TvProgramSearchResultsPhoneContract.Presenter mPresenter;

    public TvProgramSearchResultsPhoneAdapter(Context context,
                                              List<TvGuideProgram> items,
                                              TvProgramSearchResultsPhoneContract.Presenter presenter) {

        mItems = items;
        mPresenter = presenter;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchResultViewHolder(
                mInflater.inflate(R.layout.tv_program_search_result_item_phone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    protected class SearchResultViewHolder
            extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_program_search_result_status_live)
        ImageView mLiveImageView;
        @BindView(R.id.tv_program_search_result_status_record)
        ImageView mRecordImageView;
        @BindView(R.id.tv_program_search_result_text)
        TextView mTimeTitleView;

        public SearchResultViewHolder(View itemView) {

            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setTag(this);
            // getAdapterPosition can be NO_POSITION (-1) while a row is being removed or rebound;
            // sendResult ignores negative positions.
            itemView.setOnClickListener(v -> mPresenter.sendResult(getAdapterPosition()));
        }

        public void bind(int position) {

            TvGuideProgram program = mItems.get(position);
            long programTime = program.getTime().getStartUnixTimeMillis();
            // A zero start time means no time is shown; otherwise the label gets four trailing
            // spaces, so with the format below the title sits five spaces after the time, and a
            // row without a time starts with one space.
            String timeLabel = programTime != 0 ? dateFormatter.format(programTime) + "    " : "";
            mTimeTitleView.setText(String.format("%s %s", timeLabel, program.getTitle()));

            // Both icons are set in every branch because holders are reused across rows, so a row
            // must not keep an icon left over from a previous program.
            switch (program.getDisposition(mPresenter.isArchiveAvailable())) {
                case LIVE:
                    mLiveImageView.setVisibility(View.VISIBLE);
                    mRecordImageView.setVisibility(View.GONE);
                    break;
                case RECORD:
                    mRecordImageView.setVisibility(View.VISIBLE);
                    mLiveImageView.setVisibility(View.GONE);
                    break;
                default:
                    mRecordImageView.setVisibility(View.GONE);
                    mLiveImageView.setVisibility(View.GONE);
            }
        }
    }
}
