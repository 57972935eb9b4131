/*
 * Shows the user's time-shift hours in a list preference and saves a newly picked value through
 * the data source. The constructor runs init, which reads the time-shift set from user settings
 * and hides the preference when that set is missing or empty. After a successful save, the code
 * updates the preference and the set. It then requests the current channel's schedule for the data
 * source's current date. When that schedule arrives, the code replaces the schedule, program and
 * browsing date in TvGuideContext, posts an update event and asks for a restart.
 */
package org.garrivel.android.tvlab.settings;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvTimeShiftSet;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

import timber.log.Timber;

// SETTINGS SCREEN>COMMONS>TIME-SHIFT SELECTION PREFERENCE
public class TimeShiftPreferencePresenter
        extends MvpBasePresenter<MvpView> {

    private final TvDataContract dataSource = App.getComponent().getTvDataSource();
    /**
     * Shared guide state, read for the current channel and rewritten after a time-shift change.
     */
    private final TvGuideContext tvContext = App.getComponent().getTvGuideContext();
    private final ListPreference listPreference;
    private final MvpPreferenceView view;
    private final Context context;
    private TvTimeShiftSet timeShiftSet;

    public TimeShiftPreferencePresenter(ListPreference listPreference, MvpPreferenceView view) {
        super(listPreference.getContext(), view);
        this.listPreference = listPreference;
        this.view = view;
        this.context = listPreference.getContext();
        init();
    }

    public void init() {
        this.timeShiftSet = dataSource.getUserSettings().getTimeShiftSet();
        if (this.timeShiftSet != null && !this.timeShiftSet.isEmpty()) {
            listPreference.setEntries(this.timeShiftSet.getPreferenceTitlesArray());
            listPreference.setEntryValues(this.timeShiftSet.getPreferenceIdsArray());
            // Values are hour counts as strings, e.g. 2 hours gives value and summary "2".
            String selectedTimeShift = String.valueOf(this.timeShiftSet.getSelectedTimeShiftHours());
            listPreference.setDefaultValue(selectedTimeShift);
            listPreference.setValue(selectedTimeShift);
            listPreference.setSummary(selectedTimeShift);
            // The listener is attached only in this branch, when the set has entries.
            listPreference.setOnPreferenceChangeListener((preference, o) ->
                    onChange(preference, o));
        } else {
            listPreference.setVisible(false);
        }
    }

    /**
     * Returns false so androidx does not store the value; the success callback sets it once the
     * data source has saved the hours.
     */
    private boolean onChange(Preference preference, Object o) {
        dataSource.setTimeShiftSettingHours(
                Integer.valueOf(o.toString()),
                // SUCCESS CALLBACK
                () -> {
                    view.dismissProgress();
                    String selectedTimeShift = o.toString();
                    ((ListPreference) preference).setValue(selectedTimeShift);
                    this.listPreference.setTitle(this.context.getString(R.string.preferences_common_category_time_shift));
                    this.listPreference.setSummary(selectedTimeShift);
                    timeShiftSet.setSelectedTimeShiftHours(Integer.valueOf(selectedTimeShift));
                    // The date is read once and used both for the request and as the browsing
                    // date, so both refer to the same day.
                    final LocalDate currentDate = dataSource.getCurrentDate();
                    dataSource.getSchedule(
                            tvContext.getCurrentChannel().getId(),
                            currentDate,
                            // SUCCESS CALLBACK
                            (currentSchedule) -> {
                                TvGuideProgram newActiveProgram = currentSchedule.getCurrentProgram();
                                tvContext.setCurrentSchedule(currentSchedule);
                                // Passes the program's position within the new schedule and the
                                // schedule's item count along with it.
                                tvContext.setCurrentProgram(
                                        newActiveProgram,
                                        currentSchedule.getProgramPosition(newActiveProgram),
                                        currentSchedule.getItems().size()
                                );
                                tvContext.setBrowsingDate(currentDate);
                                EventBus.getDefault().post(new TvUpdateContextEvent());
                                PreferenceHelper.askForRestart(view.getActivity());
                            },
                            // ERROR CALLBACK
                            (error) -> {
                                // A failed schedule load is only logged; the guide context keeps
                                // its previous schedule and no restart is asked for.
                                Timber.e(error, "%s @initTimeShiftPreference: ", LogTopic.CRITICAL);
                            }
                    );
                    // Posted with true once getSchedule has been called, without waiting for its
                    // callbacks; the schedule callback posts its own event without the flag.
                    EventBus.getDefault().post(new TvUpdateContextEvent(true));
                },
                // ERROR CALLBACK
                (error) -> {
                    view.dismissProgress();
                    String message = context.getString(R.string.error_setting_time_shift);
                    if (BuildConfig.BUILD_FOR_TESTER) {
                        message = RetrofitErrorHelper.parseError(context, error, message);
                    }
                    // Appends the error below the current summary, so repeated failures stack up.
                    listPreference.setSummary(listPreference.getSummary() + "\n\n" + message);
                }
        );
        return false;
    }
}
