package org.garrivel.android.tvlab.vod.guide.directory.category;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

/**
 * MVP contract of the category (section) chooser dialog.
 */
public interface CategoryChooserContract {

    interface View extends MvpView<Presenter> {

        /**
         * Shows the categories with the cursor at currentPosition.
         */
        void setMenuItems(List<CategoryMenuItem> items, int currentPosition);
    }

    interface Presenter extends MvpPresenter {

        /**
         * @return the provider logo shown in the chooser, or 0 for none.
         */
        int getLogoImageResource();

        void onCategoryChooserItemAction(CategoryMenuItem item, int position);

        void onCategoryChooserCancelled();
    }
}
