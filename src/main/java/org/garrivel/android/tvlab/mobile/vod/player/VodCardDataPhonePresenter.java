/*
 * Loads one VOD item by id and turns it into what the phone card shows. fetchData shows progress
 * and asks the data source. On success, bind keeps the item, marks videos already completed as
 * viewed, reports the item to the view and builds a text table from country, duration, year and
 * the description stripped of HTML. Items with a single video get the table alone; other items get
 * the table plus the series list. onItemAction depends on the item kept by bind.
 */
package org.garrivel.android.tvlab.mobile.vod.player;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideStorage;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

public class VodCardDataPhonePresenter extends MvpBasePresenter<VodCardDataPhoneContract.View>
        implements VodCardDataPhoneContract.Presenter {

    private VodDataSourceProvider dataSourceProvider;

    private VodGuideListingItem mBoundVodItem;

    VodCardDataPhonePresenter(
            Context context,
            VodCardDataPhoneContract.View view
    ) {
        super(context, view);
        dataSourceProvider = App.getComponent().getDataSourceProviderVod();
    }

    @Override
    public void fetchData(Long vodId) {
        mView.showProgress(R.string.message_progress_loading);
        // Success goes to bind. Failure shows a fixed error string.
        dataSourceProvider.getDataSource().getVodInfo(vodId,
                this::bind,
                e -> mView.showError(R.string.error_loading_vod_info)
        );
    }

    @Override
    public void onItemAction(VodItemContentListItem data, int position) {
        // Plays from the item bound by the last successful fetch. Series pages hold only a part
        // of the videos, so the video is looked up in the whole list; position is the fallback.
        // mBoundVodItem stays null until a fetch succeeds.
        int index = mBoundVodItem.getVideos().indexOf(data);
        mView.onPlaybackRequested(mBoundVodItem, index >= 0 ? index : position);
    }

    private void bind(VodGuideListingItem data) {

        mBoundVodItem = data;

        for (VodItemContentListItem item : mBoundVodItem.getVideos()) {
            // A video counts as viewed when its id is in the stored set of completed series items.
            item.setViewed(VodGuideStorage.Setting.SERIES_COMPLETED.contains(item.getId()));
        }

        mView.dismissProgress();
        mView.onDataReady(data);

        mView.showTitle(data.getTitle());
        String dataTableText = new DataTableTextBuilder()
                .println(R.string.label_country, data.getCountry())
                .println(R.string.label_duration,
                        formatDuration(data.getDurationMillis()))
                .println(R.string.label_year, data.getYear())
                .println(Utils.stripHtml(data.getDescription()))
                .toString();
        if (data.hasSingleVideo()) {
            mView.showDataTable(dataTableText);
        } else {
            // The series list always opens with position 0 as the selected item.
            mView.showDataTableAndSeries(dataTableText, data.getVideos(), 0);
        }
    }

    private String formatDuration(Long durationMillis) {
        // Null or zero gives null, so the table line is skipped. Otherwise minutes come from
        // integer division: 5_400_000 ms gives 90 followed by the minutes label, and 59_999 ms
        // gives 0.
        return (durationMillis == null || durationMillis == 0)
                ? null
                : String.format(Locale.US,   "%d %s",
                        durationMillis / 60_000, mContext.getString(R.string.label_minutes));
    }

    /**
     * Returns null for an empty value instead of a formatted string.
     */
    private String format(int formatResId, String value) {
        return TextUtils.isEmpty(value)
                ? null
                : mContext.getString(formatResId, value);
    }

    class DataTableTextBuilder {
        private StringBuilder builder;

        DataTableTextBuilder() {
            builder = new StringBuilder();
        }

        DataTableTextBuilder println(int formatResId, String value) {
            // Lines with an empty value are dropped. The one-argument println below appends its
            // value even when it is null or empty.
            if (!TextUtils.isEmpty(value)) {
                builder.append(format(formatResId, value)).append("\n\n");
            }
            return this;
        }

        public DataTableTextBuilder println(String value) {
            builder.append(value).append("\n\n");
            return this;
        }

        @Override
        public String toString() {
            // Deletes the single character at length minus 2, so a text ending in two newlines
            // keeps only one. The builder needs at least two characters and is changed in place,
            // so toString should be called once. bind meets both conditions because the
            // description line is always appended.
            return builder.delete(builder.length() - 2,
                    builder.length() - 1).toString();
        }
    }
}
