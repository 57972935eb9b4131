/*
 * Declares the phone VOD listing roles: a list view that takes items with a selected position and
 * reports its visible range as nullable positions, a main view that shows a VOD, and a presenter
 * told of tile picks and reaching either end.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.net.Uri;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

public interface VodListingPhoneContract {

    interface ListView extends MvpView<Presenter> {

        void setPresenter(Presenter presenter);

        void onDataReady(List<VodGuideListingItem> items, int currentSelectedPosition);

        Integer getFirstVisiblePosition();

        Integer getLastVisiblePosition();

    }


    interface MainView extends MvpView<Presenter> {

        void showVod(Long id, Uri playbackUri);

    }

    interface Presenter extends MvpPresenter {

        void onListingItemSelected(int position);

        void onListingItemAction(VodGuideListingItem item);

        boolean onTopHit();

        boolean onBottomHit();

    }


}
