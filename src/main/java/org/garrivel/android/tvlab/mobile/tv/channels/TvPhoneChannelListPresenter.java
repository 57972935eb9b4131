/*
 * Backs one category page of the phone channel list by reading that category's channels from the
 * data source and telling the view when to redraw. It forwards resume, update and visibility
 * changes to an optional synchronization handler. Page presenters share the TvGuideContext from
 * the app component. While resumed, each one listens on the default EventBus for channel-selection
 * events that move that shared context. Registration happens in onResume and is removed in onStop,
 * so events only reach pages between those calls.
 */
package org.garrivel.android.tvlab.mobile.tv.channels;

import java.util.List;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationHandler;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationPresenter;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationView;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDate;

import timber.log.Timber;

public class TvPhoneChannelListPresenter implements TvPhoneChannelListContract.Presenter, ChannelListSynchronizationPresenter {
    private final TvDataContract mDS;
    private final ChannelListSynchronizationView mView;
    private final TvGuideContext mTvContext;
    /**
     * Category of the page this presenter serves; it is compared with the shared context's current
     * category to decide how this page reacts to a selection.
     */
    private long mCategoryId;
    /**
     * Null until attachSynchronizationHandler and again after detach, so every later use checks
     * for null first.
     */
    private ChannelListSynchronizationHandler mSynchronizationHandler;

    TvPhoneChannelListPresenter(long initialCategoryId, ChannelListSynchronizationView view) {
        mDS = App.getComponent().getTvDataSource();
        mView = view;
        mTvContext = App.getComponent().getTvGuideContext();
        mCategoryId = initialCategoryId;
    }

    @Override
    public void attachSynchronizationHandler(ChannelListSynchronizationHandler handler) {
        mSynchronizationHandler = handler;
        // The handler works against the same view this presenter refreshes.
        mSynchronizationHandler.attachView(mView);
    }

    @Override
    public void detachSynchronizationHandler() {
        if (mSynchronizationHandler != null) {
            mSynchronizationHandler.detachView();
            mSynchronizationHandler = null;
        }
    }

    // Mobile phone/tablet channel presenter
    // Presenter
    @Override
    public void start() {
        List<TvGuideChannel> channels = mDS.getCategoryChannels(mCategoryId);
        // A null or empty category leaves the view as it is; the view still reads its rows through
        // getChannelsList.
        if (channels != null && channels.size() > 0) mView.onDataSetChanged();
    }

    @Override
    public void onResume() {
        if (mSynchronizationHandler != null) mSynchronizationHandler.scheduleChannelProgramsUpdate();
        // The guard is needed because EventBus throws when the same subscriber is registered
        // twice, and onResume can run again before onStop.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (mSynchronizationHandler != null) mSynchronizationHandler.reset();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void update() {
        // The view is refreshed only when a date change started a schedule reload; the program
        // update is rescheduled either way.
        if (updateContext()) mView.onDataSetChanged();
        if (mSynchronizationHandler != null) mSynchronizationHandler.scheduleChannelProgramsUpdate();
    }

    private boolean updateContext() {
        // Check the date of schedule
        LocalDate currentDate = mDS.getCurrentDate();
        // Returns true as soon as the reload is requested, before the callback runs, so the
        // caller's refresh happens first. The context is updated later and announced with
        // TvUpdateContextEvent. On error the date is only logged, the browsing date stays old, and
        // the next update tries again.
        if (!mTvContext.getBrowsingDate().equals(currentDate)) {
            mDS.getSchedule(mTvContext.getCurrentChannel().getId(), currentDate,
                    schedule -> {
                        TvGuideProgram program = schedule.getCurrentProgram();
                        mTvContext.setCurrentSchedule(schedule);
                        mTvContext.setCurrentProgram(program,
                                schedule.getProgramPosition(program), schedule.getItems().size());
                        mTvContext.setBrowsingDate(currentDate);
                        EventBus.getDefault().post(new TvUpdateContextEvent());
                    }, error -> Timber.e(error, "%s @updateContext: ", LogTopic.CRITICAL));
            return true;
        }
        return false;
    }

    @Override
    public void onItemsVisibilityChanged() {
        if (mSynchronizationHandler != null) mSynchronizationHandler.scheduleChannelProgramsUpdate();
    }

    @Override
    public List<TvGuideChannel> getChannelsList() {
        return mDS.getCategoryChannels(mCategoryId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvChannelSelectedPhoneEvent event) {
        Timber.d("%s @event(TvChannelSelectedPhoneEvent event)", LogTopic.CRITICAL);
        TvGuideChannel channel = mDS.getChannelById(event.getChannelId());
        // A channel that is unknown or has no category cannot be placed on any page.
        if ((channel == null) || (channel.getCategoryId() == null)) {
            return;
        }
        TvGuideCategory category;
        // While browsing the All category the selection stays in All; otherwise it moves to the
        // channel's own category.
        if (mTvContext.getCurrentCategory().getId() == TvGuide.CATEGORY_ID_ALL) {
            category = mDS.getCategoryById(TvGuide.CATEGORY_ID_ALL);
        } else {
            category = mDS.getCategoryById(channel.getCategoryId());
        }
        if (category == null) {
            return;
        }
        List<TvGuideChannel> channels = mDS.getCategoryChannels(category.getId());
        // If the channel is not in the fetched list, position stays 0 and the first row is used.
        int position = 0;
        for (int i = 0, l = channels.size(); i < l; i++) {
            TvGuideChannel c = channels.get(i);
            if (channel.getId() == c.getId()) {
                position = i;
                break;
            }
        }
        int count = channels.size();
        // Every resumed page presenter receives the event. Only the page of the current category
        // moves the context, and only the page listing the target category selects the row.
        boolean isCurrentPage = mCategoryId == mTvContext.getCurrentCategory().getId();
        boolean isTargetPage = mCategoryId == category.getId();
        // Example: current category 5, channel in category 7. Page 5 is current and page 7 is the
        // target, so both continue, and a page 3 presenter returns here. Which test page 7 passes
        // depends on whether page 5 has already moved the context.
        if (!isCurrentPage && !isTargetPage) {
            return;
        }
        // Both qualifying presenters store the same channel, position and count, so running twice
        // is harmless.
        mTvContext.setCurrentChannel(channel, position, count);
        boolean categoryChanged = category.getId() != mTvContext.getCurrentCategory().getId();
        // Only the current page moves the category, so it changes once per event.
        if (categoryChanged && isCurrentPage) {
            mTvContext.setCurrentCategory(category);
        }
        // mView must also implement TvPhoneChannelListContract.View here; otherwise the cast
        // throws.
        if (isTargetPage) {
            ((TvPhoneChannelListContract.View) mView).onDataSetChanged();
            ((TvPhoneChannelListContract.View) mView).selectPosition(position);
        }

        // Posted after the context has moved, so the pager shows the new category's page.
        if (categoryChanged && isCurrentPage) {
            EventBus.getDefault().post(new TvChannelCategorySelectedPhoneEvent(category.getId()));
        }
    }
}
