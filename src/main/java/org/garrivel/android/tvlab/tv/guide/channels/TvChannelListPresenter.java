/*
 * Backs the TV channel list screen. It holds the selected category id and color, gives the view
 * that category's channels from the data source, and reacts to category selection, favorite edits,
 * context update events and channel search. The lifecycle calls start, onResume, onStop and item
 * visibility changes are passed to a synchronization handler that refreshes the current-program
 * text of list items. The shared guide context holds the current category, channel and position.
 * The presenter reads it to choose list positions, and writes it when the browsing date rolls over
 * or a search result is picked, then posts a TvUpdateContextEvent. A nested search presenter
 * matches channels by pattern and stores the last query in the outer class, so a newly created
 * search presenter starts with that query.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.view.search.BaseSearchViewPresenter;
import org.garrivel.android.tvlab.framework.view.search.SearchResult;
import org.garrivel.android.tvlab.framework.view.search.SearchViewContract;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationHandler;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationPresenter;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationView;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategorySelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * A handling class operating on TV channel list view. It connects view components and the
 * core domain model invoking all communication with MVP view layer.
 * <p>
 * The class, together with view pair implementing the {@link TvChannelListContract}, implement
 * methods such as switching categories, providing content to list views, handling favorites
 * and search.
 * <p>
 * Uses {@link TvDataContract} to access channel data and settings.
 */
public class TvChannelListPresenter implements TvChannelListContract.Presenter,
        ChannelListSynchronizationPresenter {

    /**
     * Used as the prefix of the crash log message written when mapping a remote control key fails.
     */
    public static final String TAG = "TvChannelListPresenter";

    /**
     * Handler for method related to channel list synchronization with current programs
     * in the model.
     */
    private final ChannelListSynchronizationHandler mSynchronizationHandler;

    /**
     * Text for search filter applied from the search dialog.
     */
    private String searchFilterText;

    /**
     * Channel data source.
     */
    private final TvDataContract mDS;

    /**
     * Main current context model for handling the EPG grid and related methods.
     */
    private final TvGuideContext mTvContext;

    /**
     * The reference to view controller for this presenter.
     */
    private final TvChannelListContract.View mView;

    /*
     * Local state variables indicating presenter status.
     */
    private long mCategoryId;
    /**
     * Returned by getCategoryColor; it changes only in onCategorySelected, so context update
     * events that switch category keep the previous color.
     */
    private int mCategoryColor;

    /**
     * Creates a TV channel list presenter connected to the provided view to exchange UI updates
     * and user interaction events.
     * @param context The context used to access resources.
     * @param view The top-level view reference handling channel list user interface.
     * @param syncView Subview handling process of channel item text updates.
     */
    TvChannelListPresenter(Context context, TvChannelListContract.View view, ChannelListSynchronizationView syncView) {

        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
        mView = view;

        // Falls back to the all-channels category when the context has no current category yet, so
        // getChannelsList always has an id to query.
        mCategoryId = mTvContext.getCurrentCategory() != null ? mTvContext.getCurrentCategory().getId() : TvGuide.CATEGORY_ID_ALL;

        /*
         * Initial category color is the first entry of the category palette.
         */
        TypedArray palette = context.getResources().obtainTypedArray(R.array.category_palette_material_spread);
        // Color.GRAY is used if the first palette entry cannot be read as a color.
        mCategoryColor = palette.getColor(0, Color.GRAY);
        // Recycling returns the TypedArray to the framework's pool; the color has already been
        // copied into the field.
        palette.recycle();

        mSynchronizationHandler = new ChannelListSynchronizationHandler(syncView);
    }

    /**
     * Initializes the presenter before first use. Shows the current channel position if
     * categories are available and runs the first channel programs update.
     */
    @Override
    public void start() {

        /*
         * Initially we avoid listing channels if no categories exist.
         */
        List<TvGuideCategory> categories = mDS.getCategories();
        // The position is passed straight to the view, so a null position skips the initial list
        // reload. The synchronization update below still runs in every case.
        if (categories != null && categories.size() > 0 && mTvContext.getCurrentChannelPosition() != null) {

            mView.onDataSetChanged(mTvContext.getCurrentChannelPosition());
        }

        // Synchronize list for the first time when starting list view.
        mSynchronizationHandler.runChannelProgramsUpdate();
    }

    @Override
    public void onResume() {
        // Resuming only schedules an update, unlike start, which runs one immediately.
        mSynchronizationHandler.scheduleChannelProgramsUpdate();
    }

    /**
     * Handles stopping the view, causing the synchronization handler to reset.
     */
    @Override
    public void onStop() {
        // Stopping clears the handler's pending work; onResume schedules it again.
        mSynchronizationHandler.reset();
    }

    /**
     * Handles the changes in visibility status of list items.
     */
    @Override
    public void onItemsVisibilityChanged() {
        mSynchronizationHandler.scheduleChannelProgramsUpdate();
    }

    /**
     * Updates the context model data.
     */
    @Override
    public void update() {

        /*
         * Updates the model context. If the data context has changed, refresh also the
         * tv list view.
         */
        if(updateContext()) {

            // The list is reloaded as soon as updateContext reports a date change, without waiting
            // for the new schedule. The schedule callback posts its own TvUpdateContextEvent
            // later.
            mView.onDataSetChanged(mTvContext.getCurrentChannelPosition());
        }

        mSynchronizationHandler.scheduleChannelProgramsUpdate();
    }

    private boolean updateContext() {

        LocalDate currentDate = mDS.getCurrentDate();
        boolean refresh = false;

        // A date mismatch means the day has rolled over since the context was last browsed; a
        // matching date leaves the context untouched and returns false.
        if(!mTvContext.getBrowsingDate().equals(currentDate)) {

            refresh = true;

            // The browsing date is written only on success, so a failed schedule load keeps the
            // old date and the next update call tries again. The order matters: the schedule is
            // set first, then the current program with its position and the schedule size as
            // total, and only then is the event posted.
            mDS.getSchedule(mTvContext.getCurrentChannel().getId(), currentDate, schedule -> {
                TvGuideProgram currentProgram = schedule.getCurrentProgram();
                mTvContext.setCurrentSchedule(schedule);
                mTvContext.setCurrentProgram(currentProgram, schedule.getProgramPosition(currentProgram), schedule.getItems().size());
                mTvContext.setBrowsingDate(currentDate);
                EventBus.getDefault().post(new TvUpdateContextEvent());
            }, e -> {
                // Failures are only logged; refresh has already been set to true, so the caller
                // reloads the list anyway.
                Timber.e(e , "%s @updateContext: ", LogTopic.CRITICAL);
            });
        }

        return refresh;
    }

    /*
     * TvChannelListContract.Presenter implementation.
     */
    @Override
    public List<TvGuideChannel> getChannelsList() {

        // Returns null instead of throwing when the app component supplied no data source.
        return mDS != null ? mDS.getCategoryChannels(mCategoryId) : null;
    }

    @Override
    public TvGuideCategory getChannelsCategory() {

        return mDS.getCategoryById(mCategoryId);
    }

    @Override
    public int getCategoryColor() {

        return mCategoryColor;
    }

    @Override
    public void onCategorySelected(TvCategorySelectedEvent event) {

        // The event carries the new category id, color and the position to select, and the whole
        // list is reloaded at that position.
        mCategoryId = event.getCategoryId();
        mCategoryColor = event.getCategoryColor();

        mView.onDataSetChanged(event.getSelectChannelPosition());
    }

    @Override
    public boolean isChannelFavorited(TvChannelListAdapter adapter, int channelPosition) {

        long channelId = adapter.getItemId(channelPosition);
        // A negative id means there is no channel at that position; it is reported as not
        // favorited without asking the data source.
        return channelId >= 0 && mDS.isFavoriteChannel(channelId);
    }

    @Override
    public void toggleChannelFavorited(TvChannelListAdapter adapter) {

        long channelId = adapter.getSelectedChannelId();
        if(channelId >= 0) {

            mDS.toggleFavoriteChannel(channelId);
            // Outside the favorites category, only the selected item's favorite mark is refreshed.
            // Inside it, the toggled channel leaves the list, so the whole list is reloaded and
            // the selection is clamped.
            if(mTvContext.getCurrentCategory().getId() != TvGuide.CATEGORY_ID_FAVORITES) {

                adapter.indicateSelectedChannelFavorite();
            }
            else {

                int i = mTvContext.getCurrentChannelPosition();
                // The clamp uses the total from before the removal. With 5 channels and position 4
                // (the last), the selection moves to 3, the new last item. Position 2 stays 2, and
                // a total of 1 gives 0.
                if(i >= mTvContext.getCurrentCategoryTotal() - 1) {

                    i = mTvContext.getCurrentCategoryTotal() > 1 ?
                            mTvContext.getCurrentCategoryTotal() - 2 : 0;
                }
                mView.onDataSetChanged(i);
            }
        }
    }

    @Override
    public void toggleChannelFavorited(TvChannelListAdapter adapter, int channelPosition) {

        mDS.toggleFavoriteChannel(adapter.getItemId(channelPosition));
        // This position-based variant refreshes nothing outside the favorites category. Inside it,
        // the same clamp is applied to the given position rather than the context's.
        if(mTvContext.getCurrentCategory().getId() == TvGuide.CATEGORY_ID_FAVORITES) {

            int i = channelPosition;
            if(i >= mTvContext.getCurrentCategoryTotal() - 1) {

                i = mTvContext.getCurrentCategoryTotal() > 1 ?
                        mTvContext.getCurrentCategoryTotal() - 2 : 0;
            }
            mView.onDataSetChanged(i);
        }
    }

    @Override
    public void addChannelFavorited(TvChannelListAdapter adapter) {

        long channelId = adapter.getSelectedChannelId();
        // Toggling only when the channel is not yet a favorite makes this an add-only operation.
        // No reload is needed, because adding cannot remove an item from the current list.
        if(channelId >= 0 && !mDS.isFavoriteChannel(channelId)) {

            mDS.toggleFavoriteChannel(channelId);
            adapter.indicateSelectedChannelFavorite();
        }
    }

    @Override
    public void deleteChannelFavorited(TvChannelListAdapter adapter) {

        long channelId = adapter.getSelectedChannelId();
        // Mirrors addChannelFavorited as a remove-only toggle. Inside the favorites category,
        // removal shrinks the list, hence the reload with the clamped position.
        if(channelId >= 0 && mDS.isFavoriteChannel(channelId)) {

            mDS.toggleFavoriteChannel(channelId);
            if(mTvContext.getCurrentCategory().getId() != TvGuide.CATEGORY_ID_FAVORITES) {

                adapter.indicateSelectedChannelFavorite();
            }
            else {

                int i = mTvContext.getCurrentChannelPosition();
                if(i >= mTvContext.getCurrentCategoryTotal() - 1) {

                    i = mTvContext.getCurrentCategoryTotal() > 1 ?
                            mTvContext.getCurrentCategoryTotal() - 2 : 0;
                }
                mView.onDataSetChanged(i);
            }
        }
    }

    @Override
    public void onUpdateContextEvent(boolean isDirtyData) {

        long currentCategoryId = mTvContext.getCurrentCategory().getId();
        int channelPosition = mTvContext.getCurrentChannelPosition();

        // When the context still shows this presenter's category and the data is not dirty, only
        // the current channel item is refreshed. Otherwise the presenter adopts the context's
        // category and reloads the list.
        if (mCategoryId == currentCategoryId && !isDirtyData) {

            mView.onChannelDataChanged(channelPosition);
        }
        else {

            mCategoryId = mTvContext.getCurrentCategory().getId();
            mView.onDataSetChanged(channelPosition);
        }
    }

    @Override
    public boolean isFirstCategoryCurrent() {

        long firstCategoryId;

        // Which category counts as first depends on the business rule: all-channels when it is not
        // excluded, favorites when it is.
        if(BusinessRule.EXCLUDE_CATEGORY_ALL.no()) {

            firstCategoryId = TvGuide.CATEGORY_ID_ALL;
        }
        else {

            firstCategoryId = TvGuide.CATEGORY_ID_FAVORITES;
        }

        return mCategoryId == firstCategoryId;
    }

    @Override
    public boolean isLastCategoryCurrent() {

        long[] categoriesOrder = mDS.getCategoriesOrder();

        // Requires a non-empty order array; an empty one makes the index -1 and throws
        // ArrayIndexOutOfBoundsException.
        return mCategoryId == categoriesOrder[categoriesOrder.length - 1];
    }

    @Override
    public boolean isCategoryCurrent(long categoryId) {

        return mCategoryId == categoryId;
    }

    @Override
    public RemoteControlFunction getRemoteControlFunction(int keyCode) {

        try {

            // Any exception here, including one from missing settings or an unknown code, is
            // logged to Crashlytics, and null is returned. Callers must treat null as an unmapped
            // key.
            return mDS.getSystemSettings().getRemoteControlSet().mapCodeToKey(keyCode);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.format(Locale.ENGLISH, "ERROR/%s @handleExtraRemoteControlKey: exception when mapping key code %d", TAG, keyCode));
        }

        return null;
    }

    @Override
    public void openSearchWidget() {

        mView.openSearchWidget();
    }

    @Override
    public void attachSynchronizationHandler(ChannelListSynchronizationHandler syncTaskHandler) {

    }

    @Override
    public void detachSynchronizationHandler() {

    }

    @Override
    public String getSearchTitle() {
        return App.getContext().getString(R.string.tv_guide_channel_search_title);
    }

    @Override
    public String getLastSearchQuery() {
        // Null until a search is submitted or a result is selected; afterwards it holds the last
        // executed query text.
        return searchFilterText;
    }

    @Override
    public SearchViewContract.Presenter getSearchPresenter(SearchViewContract.View view,
                                                           SearchViewContract.SuggestionsListView suggestionsView) {
        // A new search presenter is created on each call; the filter text lives in the outer
        // presenter so it outlasts each search dialog.
        return new ChannelSearchPresenter(view, suggestionsView);
    }

    /**
     * @see SearchViewContract.Presenter
     */
    private class ChannelSearchPresenter extends BaseSearchViewPresenter {

        /**
         * Both fields are overwritten by each executeSearch call, so submit and selection act on
         * the latest query that was executed.
         */
        List<TvGuideChannel> lastQueryResults;
        String lastQueryText;

        /**
         * Constructs common properties for the search view contract presenter.
         *
         * @param mainSearchView <p>View contract used by this presenter to connect to respective
         *                       view controller.
         */
        ChannelSearchPresenter(SearchViewContract.View mainSearchView,
                                      SearchViewContract.SuggestionsListView suggestionsView) {
            super(mainSearchView, suggestionsView);

            // Seeds the search field with the filter text kept from the previous search dialog.
            setInitialQueryText(TvChannelListPresenter.this.getLastSearchQuery());
        }

        @Override
        protected Subscription executeSearch(String queryText,
                                             Action1<List<SearchResult>> onSuccess,
                                             Action1<Throwable> onError) {

            lastQueryText = queryText;
            // The search runs synchronously on the calling thread. Observable.just only delivers
            // the finished list to onSuccess, so the returned Subscription has already completed.
            lastQueryResults = mDS.searchChannelsByPattern(queryText);
            List<SearchResult> mappedResult = new ArrayList<>();

            for(TvGuideChannel channel : lastQueryResults) {

                mappedResult.add(new SearchResult(channel.getId(), channel.getTitle()));
            }

            return Observable.just(mappedResult).subscribe(onSuccess);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Stores the last executed query, not the submitted string argument.
            searchFilterText = lastQueryText;

            // The dialog closes only for queries of at least two characters, and only when the
            // base class's task handler has no search running or waiting. False is returned in
            // every case.
            if(lastQueryText != null && lastQueryText.length() >= 2) {
                if (!taskHandler.hasRunningOrWaitingTask()) {
                    mainSearchView.dismiss();
                }
            }

            return false;
        }

        @Override
        public void onSearchResultSelected(SearchResult result, int position) {

            searchFilterText = lastQueryText;

            mainSearchView.dismiss();

            TvGuideChannel channel = mDS.getChannelById(result.getId());
            if(channel != null && channel.getCategoryId() != null) {
                int selectIndex;
                int categoryChannelsTotal;

                if(channel.getCategoryId() != TvGuide.CATEGORY_ID_ALL) {

                    List<TvGuideChannel> channels = mDS.getCategoryChannels(channel.getCategoryId());
                    // If the channel is not found in its category list, index 0 is selected.
                    selectIndex = 0;

                    for(int i = 0, l = channels.size(); i < l; i++) {

                        if (channel.getId() == channels.get(i).getId()) {

                            selectIndex = i;
                            break;
                        }
                    }
                    categoryChannelsTotal = channels.size();
                }
                else {
                    // For the all-channels category, the index comes from the channel number:
                    // channel number 12 gives index 11.
                    selectIndex = (int) channel.getNumber().longValue() - 1;
                    List<TvGuideChannel> channels = mDS.getCategoryChannels(TvGuide.CATEGORY_ID_ALL);
                    categoryChannelsTotal = channels.size();
                }

                TvGuideCategory category = mDS.getCategoryById(channel.getCategoryId());
                // An unknown category leaves the context unchanged; the dialog has already been
                // dismissed above.
                if(category == null) {
                    return;
                }

                // The category is set before the channel so that the index and total refer to that
                // category's list. The event then tells other components about the new selection.
                mTvContext.setCurrentCategory(category);
                mTvContext.setCurrentChannel(channel, selectIndex, categoryChannelsTotal);

                EventBus.getDefault().post(new TvUpdateContextEvent());
            }
        }
    }
}
