package org.garrivel.android.tvlab.vod.guide.directory;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.garrivel.android.tvlab.vod.guide.directory.category.CategoryChooserContract;

/**
 * MVP contract of the VOD guide directory pane: the pane fragment (main view), its list and the
 * presenter shared by both.
 */
public interface VodGuideDirectoryContract {

    interface MainView extends MvpView<Presenter> {

        void openCategoriesMenu();

        /**
         * Called after a directory load, so the pane can show the current provider's logo and
         * colours.
         */
        void onProviderChange();
    }

    interface ListView extends MvpView<Presenter> {

        /**
         * The presenter registers itself here when it is constructed.
         */
        void setPresenter(Presenter presenter);

        Presenter getPresenter();

        /**
         * Replaces the rows and moves the cursor to position.
         */
        void setListItems(List<VodGuideUnit> items, int position);

        void setSelection(int position);
    }

    interface Presenter extends MvpPresenter {

        void stop();

        // notifications from the list
        void notifyOnItemSelected(VodGuideUnit item, int position);

        void notifyOnItemAction(VodGuideUnit item, int position);

        /**
         * Fills the category chooser view with the directory sections.
         */
        void onCategoryChooserStart(CategoryChooserContract.View view);
    }
}
