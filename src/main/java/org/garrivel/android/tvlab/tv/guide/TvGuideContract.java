/*
 * Declares the presenter and view pair for the TV guide screen. The view forwards channel,
 * program, category, remote-key and screen-on input to the presenter. The presenter calls back to
 * configure the screen, log out, offer a VOD service choice or switch to VOD.
 */
package org.garrivel.android.tvlab.tv.guide;

import java.util.List;

import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserContract;
import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelActionEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;

public interface TvGuideContract {

    interface Presenter extends MvpPresenter{

        void onChannelAction(TvChannelActionEvent event);

        void onProgramAction(TvRequestProgramPlaybackEvent event);

        void onChannelSelectedByNumber(String number);

        void  onSwitchToVod(int context);

        void chooseVodService();

        void onServiceChooserStart(ServiceChooserContract.View view);

        void saveContext();

        void onStop();

        void onCategorySelected(int position);

        RemoteControlFunction getRemoteControlFunction(int keyCode);

        String getChannelsPageTitle();

        String getSchedulePageTitle();

        void onScreenOn();

        /**
         * A cached list is returned only when a first argument is given and is false; with no
         * argument the list is rebuilt.
         */
        List<TvGuideCategory> getChannelCategories(boolean ... reload);

        int getCategoryPosition(long id);
    }

    interface View extends MvpView<Presenter> {

        void configure();

        void logout();

        void showVodServiceChooser();

        void switchToVod();

    }
}
