/*
 * Declares the calls between the phone VOD card data presenter and its view. The presenter fetches
 * an item by id and handles taps on series items. The view receives the loaded item, playback
 * requests, completion events and the text to display.
 */
package org.garrivel.android.tvlab.mobile.vod.player;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

class VodCardDataPhoneContract {

    interface View extends MvpView<Presenter> {

        void onDataReady(VodGuideListingItem data);

        void onPlaybackRequested(VodGuideListingItem data, int selectedItemPosition);

        void onPlaybackCompleted();

        /**
         * Show methods return the view so that calls can be chained.
         */
        View showTitle(String title);

        View showDataTable(String dataTableText);

        View showDataTableAndSeries(String dataTableText, List<VodItemContentListItem> series, int selectedItemPosition);

        void onSeriesCompleted(int seriesItemPosition);

    }

    interface Presenter extends MvpPresenter {

        /**
         * The id is handed to the data source as is.
         */
        void fetchData(Long vodId);

        void onItemAction(VodItemContentListItem data, int position);
    }
}
