/*
 * Declares the two halves of the channel pane. The fragment drives the presenter from lifecycle,
 * scroll, key and event-bus callbacks. The presenter answers through the view's refresh callbacks,
 * and the fragment reads the list and category back through the getters below.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.view.search.SearchViewContract;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategorySelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;

/**
 * Contract of the channels pane of the TV guide.
 */
public interface TvChannelListContract {

    interface View extends MvpView<Presenter> {

        /**
         * The fragment's view builds its adapter on the first call, then loads getChannelsList()
         * into it with the cursor on selectPosition.
         */
        void onDataSetChanged(int selectPosition);

        /**
         * The fragment redraws only this row and moves the cursor onto it, or does a full load
         * when no adapter exists yet.
         */
        void onChannelDataChanged(int position);

        void openSearchWidget();
    }

    interface Presenter extends MvpPresenter {

        void onResume();

        void onStop();

        void onItemsVisibilityChanged();

        void update();

        List<TvGuideChannel> getChannelsList();

        TvGuideCategory getChannelsCategory();

        int getCategoryColor();

        void onCategorySelected(TvCategorySelectedEvent event);

        /**
         * The fragment passes its adapter to every favourite call and adds a row position only for
         * a long tap.
         */
        boolean isChannelFavorited(TvChannelListAdapter adapter, int channelPosition);

        void toggleChannelFavorited(TvChannelListAdapter adapter);

        void toggleChannelFavorited(TvChannelListAdapter adapter, int channelPosition);

        void addChannelFavorited(TvChannelListAdapter adapter);

        void deleteChannelFavorited(TvChannelListAdapter adapter);

        /**
         * Receives the dirty-data flag of each TvUpdateContextEvent the fragment is subscribed to.
         */
        void onUpdateContextEvent(boolean isDirtyData);

        boolean isFirstCategoryCurrent();

        boolean isLastCategoryCurrent();

        boolean isCategoryCurrent(long categoryId);

        RemoteControlFunction getRemoteControlFunction(int keyCode);

        void openSearchWidget();

        String getSearchTitle();

        String getLastSearchQuery();

        SearchViewContract.Presenter getSearchPresenter(SearchViewContract.View view,
                                                       SearchViewContract.SuggestionsListView suggestionsView);
    }
}
