package org.garrivel.android.tvlab.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Keeps the current programs of the visible channel rows fresh. The rows are those of the
 * context's current category between the view's first and last visible index. A channel with a
 * schedule whose current program is missing or no longer airing gets its current program fetched
 * again; once all fetches of a pass end, the view shows its rows again. A pass runs at once on
 * runChannelProgramsUpdate, shortly after scheduleChannelProgramsUpdate (repeated calls within
 * the delay give one pass), and then every minute until reset.
 */
public class ChannelListSynchronizationHandler extends Handler {

    private static final int MESSAGE_UPDATE_CHANNEL_PROGRAMS = 1;
    private static final long DELAY_UPDATE_MILLIS = 500;
    private static final long INTERVAL_UPDATE_MILLIS = 60 * 1000;

    private ChannelListSynchronizationView mView;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private int mPendingUpdates = 0;

    public ChannelListSynchronizationHandler() {
        super(Looper.getMainLooper());
    }

    public ChannelListSynchronizationHandler(ChannelListSynchronizationView view) {
        this();
        mView = view;
    }

    public void attachView(ChannelListSynchronizationView view) {
        mView = view;
    }

    public void detachView() {
        reset();
        mView = null;
    }

    public boolean isAttached() {
        return mView != null;
    }

    public void runChannelProgramsUpdate() {
        removeMessages(MESSAGE_UPDATE_CHANNEL_PROGRAMS);
        updateVisibleChannelPrograms();
        sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL_PROGRAMS, INTERVAL_UPDATE_MILLIS);
    }

    public void scheduleChannelProgramsUpdate() {
        removeMessages(MESSAGE_UPDATE_CHANNEL_PROGRAMS);
        sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL_PROGRAMS, DELAY_UPDATE_MILLIS);
    }

    /**
     * Stops the periodic passes and drops the fetches in progress.
     */
    public void reset() {
        removeMessages(MESSAGE_UPDATE_CHANNEL_PROGRAMS);
        mSubscriptions.clear();
        if (mPendingUpdates > 0 && mView != null) mView.dismissProgressOverlay();
        mPendingUpdates = 0;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE_UPDATE_CHANNEL_PROGRAMS) runChannelProgramsUpdate();
    }

    private void updateVisibleChannelPrograms() {
        if (mView == null || mPendingUpdates > 0) return;
        TvGuideContext tvContext = App.getComponent().getTvGuideContext();
        TvDataContract dataSource = App.getComponent().getTvDataSource();
        if (tvContext.getCurrentCategory() == null) return;
        List<TvGuideChannel> channels =
                dataSource.getCategoryChannels(tvContext.getCurrentCategory().getId());
        int first = mView.getFirstVisibleItemIndex();
        if (channels == null || first < 0) return;
        int last = Math.min(mView.getLastVisibleItemIndex(), channels.size() - 1);

        List<TvGuideChannel> outdated = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            TvGuideChannel channel = channels.get(i);
            TvGuideProgram program = channel.getCurrentProgram();
            if (!channel.hasSchedule()) continue;
            if (program == null || program.getTime() == null || !program.getTime().isCurrent()) {
                outdated.add(channel);
            }
        }
        if (outdated.isEmpty()) return;

        mPendingUpdates = outdated.size();
        mView.showProgressOverlay();
        for (TvGuideChannel channel : outdated) {
            mSubscriptions.add(dataSource.getCurrentProgram(channel.getId(),
                    program -> {
                        channel.setCurrentProgram(program);
                        onUpdateFinished();
                    },
                    e -> {
                        Timber.e(e, "%s @updateVisibleChannelPrograms: channel %d",
                                LogTopic.CRITICAL, channel.getId());
                        onUpdateFinished();
                    }));
        }
    }

    private void onUpdateFinished() {
        if (mPendingUpdates == 0 || --mPendingUpdates > 0) return;
        if (mView == null) return;
        mView.dismissProgressOverlay();
        mView.onDataSetChanged();
    }
}
