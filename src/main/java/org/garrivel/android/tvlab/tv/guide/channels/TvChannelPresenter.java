/*
 * Fills a single channel item view. bind builds the item from the channel's current program and
 * the data source's preload and favorite state, and toggleChannelFavorite shows the favorite state
 * returned by the data source's toggle.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.content.Context;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;

/**
 * Simple presenter for managing channel item view.
 */
public class TvChannelPresenter
        extends MvpBasePresenter<TvChannelContract.View>
        implements TvChannelContract.Presenter {

    /**
     * Reference to data source managing storage and fetching of TV listing data.
     */
    private final TvDataContract mDS;

    /**
     * Standard constructor from MvpBasePresenter class.
     *
     * @param view <p>Reference to MVP view.
     */
    public TvChannelPresenter(Context context, TvChannelContract.View view) {
        super(context, view);
        mDS = App.getComponent().getTvDataSource();
    }

    @Override
    public void start() {}

    @Override
    public void bind(TvGuideChannel channel) {
        TvGuideProgram currentProgram = channel.getCurrentProgram();
        TvProgramTimeInterval time = currentProgram != null ? currentProgram.getTime() : null;
        // Shows the loading text while the EPG is not preloaded. Once it is, the status is empty
        // when there is no current program or title, the not-available text when the title is
        // flagged unavailable, and the title otherwise.
        String channelStatus = mDS.isEpgPreloaded()
                ? currentProgram != null && currentProgram.getTitle() != null
                    ? currentProgram.isTitleAvailable()
                        ? currentProgram.getTitle()
                        : mContext.getString(R.string.title_channel_program_not_available)
                    : ""
                : mContext.getString(R.string.title_channel_program_loading);
        // The time prefix appears only when a current program exists. The progress is 0 unless the
        // channel has a schedule and the program has a time interval.
        mView.showChannel(channel.getLogoUri(),
                String.valueOf(channel.getNumber()),
                channel.getTitle(),
                (time != null ? time.getShortTimeString() + " " : "")
                        + channelStatus,
                channel.hasSchedule() && time != null ? time.getProgressPercent() : 0);
        mView.indicateFavorite(mDS.isFavoriteChannel(channel.getId()));
        mView.indicateMultipleAudioTracks(channel.hasMultipleAudioTracks());
    }

    @Override
    public void toggleChannelFavorite(long channelId) {

        // Uses the state returned by the toggle instead of querying the favorite flag again.
        boolean toggledStatus = mDS.toggleFavoriteChannel(channelId);
        mView.indicateFavorite(toggledStatus);
    }
}
