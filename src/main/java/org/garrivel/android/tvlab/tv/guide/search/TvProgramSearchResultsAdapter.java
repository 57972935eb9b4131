/*
 * Adapts a list of found programs for an ArrayAdapter-backed list, one row per program with its
 * start time, title and a live or record icon. Rows reuse their views through a holder kept in the
 * view's tag, and the icon comes from the program's disposition, computed on first display when
 * absent using the channel archive flag the caller passes in.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvProgramSearchResultsAdapter extends ArrayAdapter<TvGuideProgram> {

    /**
     * Prints the unpadded day of month, short month name, three spaces and a 24-hour time, in the
     * default locale.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM   HH:mm");

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Fed to evaluateDisposition for programs that have no disposition yet.
     */
    private final boolean mChannelHasArchive;

    private TvDataContract mDS;

    public TvProgramSearchResultsAdapter(Context context, List<TvGuideProgram> searchResults, boolean channelHasArchive) {
        super(context, R.layout.tv_program_search_result_item, searchResults);
        mContext = context;
        mDS = App.getComponent().getTvDataSource();
        mChannelHasArchive = channelHasArchive;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A fresh row creates its holder, which tags the view; a recycled row gets that holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tv_program_search_result_item2, parent, false);
            holder = new ItemViewHolder(convertView);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    protected class ItemViewHolder {
        @BindView(R.id.tv_program_search_result_text) TextView mTimeTitleView;
        @BindView(R.id.tv_program_search_result_status_record) ImageView mRecordImageView;
        @BindView(R.id.tv_program_search_result_status_live) ImageView mLiveImageView;

        private final View itemView;

        /**
         * Storing itself in the row's tag is what lets getView recover the holder when the row is
         * recycled.
         */
        public ItemViewHolder(View view) {
            itemView = view;
            ButterKnife.bind(this, itemView);
            itemView.setTag(this);
        }

        public void bind(TvGuideProgram program) {
            // Row text is the formatted start time, three spaces, then the title; a start time of
            // 0 leaves only the title, and a null program shows "--" and hides both icons.
            long startTimeMillis = (program != null) ? program.getTime().getStartUnixTimeMillis() : 0;
            mTimeTitleView.setText(
                    (program != null) ?
                    (startTimeMillis != 0 ? (dateFormatter.format(startTimeMillis) + "   ") : "")
                    + program.getTitle() : "--"
            );

            if (program == null) {
                mRecordImageView.setVisibility(View.GONE);
                mLiveImageView.setVisibility(View.GONE);
                return;
            }
            // evaluateDisposition sets the value the switch reads next, with 0 as its second
            // argument; once set, later binds of the same program skip it.
            if (program.getDisposition() == null) {
                program.evaluateDisposition(mChannelHasArchive, 0);
            }
            // Only LIVE and RECORD show an icon, each hiding the other; every other disposition
            // hides both.
            switch (program.getDisposition()) {
                case LIVE: {
                    mLiveImageView.setVisibility(View.VISIBLE);
                    mRecordImageView.setVisibility(View.GONE);
                    break;
                }
                case RECORD: {
                    mRecordImageView.setVisibility(View.VISIBLE);
                    mLiveImageView.setVisibility(View.GONE);
                    break;
                }
                default: {
                    mRecordImageView.setVisibility(View.GONE);
                    mLiveImageView.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

}
