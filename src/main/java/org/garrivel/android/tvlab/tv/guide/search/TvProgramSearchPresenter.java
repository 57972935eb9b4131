/*
 * Runs program searches for the guide's search screen and turns a picked result into guide
 * navigation. Both searches cover the same two-week window ending on the Sunday of the current
 * week, show progress, and store the returned list in mLastResults before handing it to the view.
 * sendResult indexes into that stored list, so it only acts after a search has succeeded. Picking
 * a result finds the day schedule for the current channel, from the context, a synchronous
 * data-source lookup or an async load, then updates the shared TvGuideContext and posts events on
 * the default EventBus.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TvProgramSearchPresenter
        extends MvpBasePresenter<TvProgramSearchContract.View>
        implements TvProgramSearchContract.Presenter {

    /**
     * Formats the range dates as two digits each of day, month and year with no separators, joined
     * by " - " in the range label.
     */
    private static final DateTimeFormatter DATE_PARAM_FORMAT = DateTimeFormat.forPattern("ddMMyy");

    private final TvGuideContext mTvContext;
    /**
     * When true, start() fills the search from the program currently in the context instead of
     * waiting for typed input.
     */
    private final boolean mRunInitialSearchByExample;

    /**
     * Results of the latest successful search, null until one returns; sendResult picks from it by
     * position, so the view's list order must match this list.
     */
    private List<TvGuideProgram> mLastResults;
    private final TvDataContract mDS;

    public TvProgramSearchPresenter(Context context, TvProgramSearchContract.View view, boolean runInitialSearchByExample) {
        super(context, view);
        this.mRunInitialSearchByExample = runInitialSearchByExample;
        mDS = App.getComponent().getTvDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
    }

    @Override
    public void start() {
        if (mRunInitialSearchByExample) {
            searchByCurrentProgramExample();
        }
    }

    @Override
    public void searchByCurrentProgramExample() {
        TvGuideProgram example = mTvContext.getCurrentProgram();
        // Joda weeks run Monday to Sunday, so this is the Sunday closing the current week, which
        // can lie after today: from a Wednesday it is four days ahead.
        LocalDate end = mDS.getCurrentDate().withDayOfWeek(DateTimeConstants.SUNDAY);
        // Thirteen days back from that Sunday is the Monday of the previous week, so the range
        // holds two full weeks, both ends included.
        LocalDate start = end.minusDays(13);
        // The input box is filled with the pattern the data source derives from the example
        // program.
        mView.setSearchInputContent(mDS.getSearchPatternByExample(example));
        mView.showSearchDateRange(start.toString(DATE_PARAM_FORMAT) + " - " + end.toString(DATE_PARAM_FORMAT));
        mView.showProgress(R.string.message_progress_search);
        // Each callback dismisses progress first; on error mLastResults keeps the previous
        // search's list.
        mDS.searchProgramsByExample(example, start, end,
                (List<TvGuideProgram> results) -> {
                    mView.dismissProgress();
                    mLastResults = results;
                    mView.showSearchResults(results);
                },
                (error) -> {
                    mView.dismissProgress();
                    mView.showError(R.string.error_search_program_by_example_string);
                });
    }

    @Override
    public void searchByPattern(String pattern) {
        // At least five characters must remain after trimming: "  abc  " trims to 3 and is
        // rejected with a message, while a passing pattern is sent untrimmed.
        if (!TextUtils.isEmpty(pattern) && (pattern.trim().length() >= 5)) {
            LocalDate end = mDS.getCurrentDate().withDayOfWeek(DateTimeConstants.SUNDAY);
            LocalDate start = end.minusDays(13);
            mView.showProgress(R.string.message_progress_search);
            // Unlike the example search, this one is scoped to the current channel's id and leaves
            // the input box as typed.
            mDS.searchProgramsByPattern(mTvContext.getCurrentChannel().getId(), pattern, start, end,
                    (List<TvGuideProgram> results) -> {
                        mView.dismissProgress();
                        mLastResults = results;
                        mView.showSearchResults(results);
                    },
                    (error) -> {
                        mView.dismissProgress();
                        mView.showError(R.string.error_search_program_by_example_string);
                    });
        } else {
            mView.showError(R.string.error_message_search_pattern_too_short);
        }
    }

    @Override
    public boolean isArchiveAvailable() {
        // Reads the channel current at call time, so the answer follows later channel changes in
        // the context.
        return mTvContext.getCurrentChannel().hasArchive();
    }

    @Override
    public void sendResult(int resultIndex) {
        // An index outside the stored list, or a call before any search returned, is ignored with
        // no feedback.
        if ((mLastResults != null) && (resultIndex >= 0) && (resultIndex < mLastResults.size())) {
            TvGuideProgram result = mLastResults.get(resultIndex);
            // The start instant becomes a calendar date in the device's default time zone, and the
            // browsing date moves to it at once, even if the schedule load below later fails.
            LocalDate programDate = new LocalDate(result.getTime().getStartUnixTimeMillis());
            mTvContext.setBrowsingDate(programDate);
            TvGuideChannel currentChannel = mTvContext.getCurrentChannel();
            TvGuideDaySchedule currentSchedule = mTvContext.getCurrentSchedule();
            // The schedule already in the context is reused only for the same channel and the
            // result's date.
            if ((currentSchedule != null) && (currentSchedule.getChannelId().equals(currentChannel.getId())) && (programDate.equals(currentSchedule.getDate()))) {
                setResultContext(currentSchedule, result);
                mView.dismiss();
                return;
            }
            // Second try is a synchronous lookup; null means the schedule has to be fetched.
            TvGuideDaySchedule schedule = mDS.getSchedule(currentChannel.getId(), programDate);
            if (schedule != null) {
                setResultContext(schedule, result);
                mView.dismiss();
                return;
            }
            // No schedule at hand: load it asynchronously
            mView.showProgress();
            // On success the loaded schedule is stored as current before setResultContext stores
            // it again; on failure the view stays open and shows an error.
            mDS.getSchedule(currentChannel.getId(), programDate,
                    (TvGuideDaySchedule loadedSchedule) -> {
                        mView.dismissProgress();
                        mTvContext.setCurrentSchedule(loadedSchedule);
                        setResultContext(loadedSchedule, result);
                        mView.dismiss();
                    },
                    (error) -> {
                        mView.dismissProgress();
                        mView.showError(R.string.error_getting_today_program);
                    });
        }
    }

    /**
     * Makes the schedule current, aligns the browsing date with the schedule's own date, then
     * posts a context update followed by a playback request, both carrying the result's position
     * in the schedule and the schedule's item count.
     */
    private void setResultContext(final TvGuideDaySchedule schedule, final TvGuideProgram result) {
        mTvContext.setCurrentSchedule(schedule);
        mTvContext.setBrowsingDate(schedule.getDate());
        EventBus.getDefault().post(new TvUpdateContextEvent(
                mTvContext,
                result,
                schedule.getProgramPosition(result),
                schedule.getItems().size()));
        EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(
                mTvContext,
                result,
                schedule.getProgramPosition(result),
                schedule.getItems().size()));
    }
}
