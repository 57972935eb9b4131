package org.garrivel.android.tvlab.vod.guide.series;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

/**
 * MVP contract for VOD item's series client
 */
public interface VodItemContentContract {

    interface ListView extends MvpView<Presenter> {

        /**
         * The presenter registers itself here when it is constructed.
         */
        void setPresenter(Presenter presenter);
        Presenter getPresenter();

        /**
         * A null or empty list hides the list and its caption.
         */
        void setListItems(List<VodItemContentListItem> items, int selectedIndex);

        /**
         * Selects the row of the video at this index; out-of-range indexes are ignored by the list
         * view.
         */
        void selectItem(Integer position);

        void onItemChanged(Integer position);
    }

    interface Presenter extends MvpPresenter {

        // notifications from list control
        void notifyOnItemSelected(VodItemContentGenericItem item, int position);
        void notifyOnItemAction(VodItemContentGenericItem item, int position);

        /**
         * Returns false to leave the back key unconsumed by this pane.
         */
        boolean handleExitDpadKey();

        void stop();
    }
}
