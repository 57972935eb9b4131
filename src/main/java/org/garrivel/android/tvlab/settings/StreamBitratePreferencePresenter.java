/*
 * Fills the stream-bitrate list preference from the stored system settings and sends a newly
 * picked bitrate to the data source. The preference takes the new value only after the data source
 * reports success. The constructor runs init at once. init hides the preference instead when the
 * business rule turns the setting off or the data source reports no bitrate options. bitrateSet,
 * read in init, is what onChange and the success path resolve ids against.
 */
package org.garrivel.android.tvlab.settings;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.domain.model.StreamBitrate;
import org.garrivel.android.tvlab.domain.model.StreamBitrateSet;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;

// SETTINGS SCREEN>STREAMING>BITRATE SELECTION PREFERENCE
public class StreamBitratePreferencePresenter
        extends MvpBasePresenter<MvpView> {

    private final TvDataContract dataSource = App.getComponent().getTvDataSource();
    private final ListPreference listPreference;
    private final MvpPreferenceView view;
    private final Context context;
    StreamBitrateSet bitrateSet;

    public StreamBitratePreferencePresenter(ListPreference listPreference, MvpPreferenceView view) {
        super(listPreference.getContext(), view);
        this.listPreference = listPreference;
        this.view = view;
        this.context = listPreference.getContext();
        init();
    }

    public void init() {

        // A hidden preference gets no entries and no change listener, and bitrateSet stays null.
        if (BusinessRule.SETTING_STREAM_BITRATE.no() || !dataSource.hasPlaybackBitrateOptions()) {
            listPreference.setVisible(false);
            return;
        }

        // SET INITIAL LIST PREFERENCE VALUES IF API CALL SUCCESSFUL
        this.bitrateSet = dataSource.getSystemSettings().getStreamBitrateSet();
        String[] preferenceTitlesArray = bitrateSet != null ? bitrateSet.getPreferenceTitlesArray() : null;
        String[] preferenceIdsArray = bitrateSet != null ? bitrateSet.getPreferenceIdsArray() : null;
        StreamBitrate selectedBitrate = bitrateSet != null ? bitrateSet.getSelectedStreamBitrate() : null;

        // IF NO ITEMS ARE AVAILABLE, GIVE AT LEAST SOME DEFAULT VALUES TO AVOID NPEs AND SUCH
        if (preferenceTitlesArray == null || preferenceTitlesArray.length == 0) {
            preferenceTitlesArray = new String[]{
                    selectedBitrate != null ?
                            selectedBitrate.getTitle() :
                            context.getString(R.string.no_setting_selection_available)
            };
            // Entry values are numeric bitrate ids as strings, because onChange parses them back
            // with Integer.parseInt.
            preferenceIdsArray = new String[]{
                    selectedBitrate != null ?
                            String.valueOf(selectedBitrate.getId()) :
                            context.getString(R.string.no_setting_selection_available)
            };
        }

        // SET LIST PREFERENCE ATTRIBUTES
        listPreference.setEntries(preferenceTitlesArray);
        listPreference.setEntryValues(preferenceIdsArray);
        // Order of choice: the selected bitrate's id, else the first entry value, else " ? " when
        // there are no entry values.
        String bitrateId =
                selectedBitrate != null ?
                        String.valueOf(selectedBitrate.getId()) :
                        preferenceIdsArray != null && preferenceIdsArray.length > 0 ?
                                preferenceIdsArray[0] :
                                " ? ";
        listPreference.setValue(bitrateId);
        listPreference.setDefaultValue(bitrateId);
        // The summary shows only the bitrate title; a later successful change updates the title,
        // not this summary.
        String summary =
                selectedBitrate != null ?
                        selectedBitrate.getTitle() :
                        preferenceTitlesArray[0];
        listPreference.setSummary(summary);

        // USER CHANGES BITRATE SELECTION
        listPreference.setOnPreferenceChangeListener((preference, o) -> onChange(preference, o));
    }

    /**
     * Returning false keeps androidx from storing the value; setBitratePreferenceById stores it
     * only after the data source confirms.
     */
    private boolean onChange(Preference preference, Object o) {

        // Without known bitrates the change is rejected before any request is made or progress is
        // shown.
        if (this.bitrateSet == null || this.bitrateSet.getBitrates().size() == 0)
            return false;

        view.showProgress();
        dataSource.setStreamBitrateSetting(
                Integer.parseInt((String) o),
                // SUCCESS
                () -> {
                    view.dismissProgress();
                    setBitratePreferenceById(preference, bitrateSet, o.toString());
                },
                // ERROR
                (error) -> {
                    view.dismissProgress();
                    String message = context.getString(R.string.error_setting_bitrate_selection);
                    if (BuildConfig.BUILD_FOR_TESTER) {
                        // Tester builds swap in the parsed request error, with the generic string
                        // as its fallback.
                        message = RetrofitErrorHelper.parseError(context, error, message);
                    }
                    // The error goes below the current summary, so each failed attempt adds
                    // another block of text.
                    listPreference.setSummary(listPreference.getSummary() + "\n\n" + message);
                }
        );
        return false;
    }

    /**
     * Parses the id for the lookup but stores the original string as the value, so it still
     * matches the entry values; e.g. "3" sets value "3" and a title made of the bitrate label, ":
     * " and bitrate 3's title.
     */
    private void setBitratePreferenceById(Preference preference, StreamBitrateSet bitrateSet, String bitrateId) {
        int id = Integer.parseInt(bitrateId);
        ((ListPreference) preference).setValue(bitrateId);
        String title = context.getString(R.string.preferences_streaming_category_bitrate) + ": " + bitrateSet.findBitrateById(id).getTitle();
        preference.setTitle(title);
    }
}
