/*
 * Defines the two sides of the program header and details panel: the presenter binds a channel or
 * a single program and reacts to the details toggle, while the view shows the header, the toggle
 * button and an expandable details block.
 */
package org.garrivel.android.tvlab.mobile.tv.schedule;

import android.net.Uri;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramCredit;

public interface TvProgramDataContract {

    interface View extends MvpView<Presenter> {

        boolean isDetailsBlockShown();

        void resetDetailsBlock();

        void showDetailsToggle(boolean b);

        void showHeader(Uri logoUri, String numberString, String title, String
                description, int percentProgress);

        /**
         * Each of these show methods returns the view holder itself, so the presenter can fill the
         * whole details block in one chained call.
         */
        TvProgramDataViewHolder showDetailsBlock(boolean show);

        TvProgramDataViewHolder showCompactDigestExtract(String digest);

        TvProgramDataViewHolder showCompactCredits(String spannable);

        TvProgramDataViewHolder showDescription(String description);

        TvProgramDataViewHolder showPhotoGallery(List<TvProgramCredit> credits);

        TvProgramDataViewHolder showDetails(String spannable);
    }

    interface Presenter extends MvpPresenter {

        void bindChannel(long channelId);

        void bindProgram(TvGuideProgram program);

        void onDetailsBlockToggle();
    }
}
