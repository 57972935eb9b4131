/*
 * Answers favorite queries for rows of a channel list adapter by turning the row position into the
 * adapter's item id and asking the data source. After a toggle it redraws the view. The adapter
 * comes from the first constructor or from setAdapter and must be set before any position-based
 * call.
 */
package org.garrivel.android.tvlab.mobile.tv.channels;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;

public class TvPhoneFavoriteChannelsPresenter implements TvPhoneFavoriteChannelsContract.Presenter {
    private final TvDataContract mDS;
    private final TvPhoneChannelListContract.View mView;
    private TvPhoneChannelListAdapter channelListAdapter;

    TvPhoneFavoriteChannelsPresenter(TvPhoneChannelListAdapter adapter, TvPhoneChannelListContract.View view) {
        mDS = App.getComponent().getTvDataSource();
        mView = view;
        channelListAdapter = adapter;
    }

    TvPhoneFavoriteChannelsPresenter(TvPhoneChannelListContract.View view) {
        mDS = App.getComponent().getTvDataSource();
        mView = view;
    }

    @Override
    public void setAdapter(TvPhoneChannelListAdapter adapter) {
        channelListAdapter = adapter;
    }

    // Mobile phone/tablet channel presenter
    // Channel Adapter presenter
    @Override
    public boolean isChannelFavorited(int position) {
        long id = channelListAdapter.getItemId(position);
        // A negative id is reported as not favorite without querying the data source.
        return id >= 0 && mDS.isFavoriteChannel(id);
    }

    @Override
    public void toggleChannelFavorited(int position) {
        mDS.toggleFavoriteChannel(channelListAdapter.getItemId(position));
        // The whole list is redrawn so every row reads its favorite state again.
        mView.onDataSetChanged();
    }
}
