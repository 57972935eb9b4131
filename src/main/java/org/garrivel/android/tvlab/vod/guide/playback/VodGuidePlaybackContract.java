/*
 * Pairs the two sides of VOD guide playback, each adding this screen's calls on top of the generic
 * ExoMedia adapter/presenter and MVP interfaces. The view side adds placeholder thumbnails and a
 * presenter setter typed to this contract; the presenter side adds stop, pause, background and
 * switch-to-TV requests.
 */
package org.garrivel.android.tvlab.vod.guide.playback;

import android.net.Uri;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoAdapter;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.ExomediaVideoPresenter;

public interface VodGuidePlaybackContract {

    interface VideoAdapterView extends ExomediaVideoAdapter, MvpView<Presenter> {

        void showVideoPlaceholder(Uri... thumbnailUrls);

        void hideVideoPlaceholder();

        void setPresenter(Presenter presenter);

    }

    interface Presenter extends ExomediaVideoPresenter, MvpPresenter {

        void onStopPlayback();

        void stop();

        void pause();

        void prepareToSwitchToTv();

        void requestBackground();

    }
}
