/*
 * Pairs a channel list view, which can scroll to a position and react to a changed data set, with
 * a presenter that supplies the channel list and can be asked to update.
 */
package org.garrivel.android.tvlab.mobile.tv.channels;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;

public interface TvPhoneChannelListContract {

    interface View extends MvpView<Presenter> {
        void selectPosition(int position);

        void onDataSetChanged();
    }

    interface Presenter extends MvpPresenter {
        List<TvGuideChannel> getChannelsList();

        void update();
    }
}
