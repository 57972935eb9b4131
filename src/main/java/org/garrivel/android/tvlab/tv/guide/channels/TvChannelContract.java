/*
 * Declares the two sides of one channel row. The view shows a channel's logo, number, title,
 * current program and progress, plus favourite and audio marks. The presenter takes the channel to
 * show and handles favourite toggles.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.net.Uri;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;

/**
 * Contract of one channel row: the row is the view, TvChannelPresenter fills it.
 */
public interface TvChannelContract {

    interface View extends MvpView<Presenter> {

        void showChannel(Uri logoUri, String channelNumber, String channelTitle,
                         String programDescription, int programProgress);

        void indicateFavorite(boolean show);

        void indicateMultipleAudioTracks(boolean show);
    }

    interface Presenter extends MvpPresenter {

        void bind(TvGuideChannel channel);

        void toggleChannelFavorite(long channelId);
    }
}
