package org.garrivel.android.tvlab.app.dialogs.service;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpView;

/**
 * Contract between the service chooser dialog and the guide presenter that fills it.
 */
public interface ServiceChooserContract {

    interface View extends MvpView {

        /**
         * Shows the items and preselects the one at currentPosition.
         */
        void setMenuItems(List<ServiceChooserDialogFragment.ServiceMenuItem> menuItems, int currentPosition);

        void dismiss();
    }

    interface Presenter {

        /**
         * Called when the item at position has been chosen.
         */
        void onServiceChooserItemAction(ServiceChooserDialogFragment.ServiceMenuItem item, int position);
    }
}
