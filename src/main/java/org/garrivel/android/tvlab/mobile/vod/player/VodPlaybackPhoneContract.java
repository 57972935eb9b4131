/*
 * Defines the contract between the phone VOD player view and its presenter. The view extends the
 * ExoMedia adapter and adds a poster placeholder, presenter wiring and dismissal. The presenter
 * extends the ExoMedia presenter with playback requests, lifecycle hooks, presentation lookup and
 * last-watched recording. Playback joins the view role with the phone layout contract's playback
 * role.
 */
package org.garrivel.android.tvlab.mobile.vod.player;

import android.net.Uri;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoPresenter;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoState;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

public interface VodPlaybackPhoneContract {

    interface VideoAdapterView extends MvpView<Presenter>, ExomediaVideoAdapter {

        void showVideoPlaceholder(Uri... poster);
        void hideVideoPlaceholder();
        void setPresenter(VodPlaybackPhoneContract.Presenter presenter);

        void dismiss();
    }

    /**
     * The phone playback adapter: the presenter's video view and the layout presenter's playback.
     */
    interface Playback extends VideoAdapterView, PhoneVideoLayoutContract.Playback {
    }

    interface Presenter extends MvpPresenter, ExomediaVideoPresenter {

        /**
         * When seriesOrdinal is omitted, the presenter falls back to the index stored as last
         * watched for the listing item.
         */
        void onPlaybackRequested(VodGuideListingItem listingItem, int... seriesOrdinal);
        void refetchForCurrentPlayback();

        void onPause();
        void onStop();
        void stop();

        PhoneVideoState getCurrentPhoneVideoPresentation();

        void writeSeriesLastWatched(int seriesOrdinal);
    }
}
