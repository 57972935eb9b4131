package org.garrivel.android.tvlab.vod.guide;

import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserContract;
import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionWidget;

/**
 * Contract between the VOD guide view and its presenter.
 */
public interface VodGuideContract {
    interface View extends MvpView<Presenter> {
        /**
         * Sets up the guide panes with the given initial focus.
         * @return the created AccordionWidget object which allows mutation of pane focus
         */
        AccordionWidget configure(int initialFocus);

        //
        // UI Events
        //

        void showVodServiceChooser();

        void switchToAnotherVod();

        void switchToTv();
    }

    interface Presenter extends MvpPresenter {
        void stop();

        /**
         * The activity treats null as "no mapped function" and lets the key through.
         */
        RemoteControlFunction getRemoteControlFunction(int keyCode);

        /**
         * The activity calls this before recreate(), so the new context is in place for the
         * rebuild.
         */
        void onContextUpdate();

        void chooseAnotherVodService();

        void openSearchWidget();

        void onSwitchToTv();

        void onServiceChooserStart(ServiceChooserContract.View view);

        void saveContext();

        void saveCurrentFocus(int focus);
    }
}
