/*
 * Fills the stream-server list preference from the stored system settings and sends a newly picked
 * server to the data source. The preference shows the new choice only after the data source
 * reports success. The constructor runs init at once, so creating the presenter is enough to fill
 * and wire the preference; the streaming settings presenter creates it after its server request
 * succeeds or fails. serverSet is read in init and shared by the change handler and both
 * callbacks. message carries the last save error into the summary of any later init.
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
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServersSet;

// SETTINGS SCREEN>STREAMING>SERVER API SELECTION PREFERENCE
public class ServerPreferencePresenter
        extends MvpBasePresenter<MvpView> {


    private final TvDataContract dataSource = App.getComponent().getTvDataSource();
    private final ListPreference listPreference;
    private final MvpView view;
    private final Context context;
    /**
     * Null until a save fails while a view is attached; once set, init shows it under the selected
     * title, e.g. "Server A\n\nerror text".
     */
    private String message;
    private TvGuideStreamServersSet serverSet;

    public ServerPreferencePresenter(ListPreference listPreference, MvpView view) {
        super(listPreference.getContext(), view);
        this.listPreference = listPreference;
        this.view = view;
        this.context = listPreference.getContext();
        init();
    }

    public void init() {

        // SET INITIAL LIST PREFERENCE VALUES IF API SUCCESSFULLY CALLED
        this.serverSet = dataSource.getSystemSettings().getStreamServersSet();
        // Each lookup tolerates a null set, since the stored settings may hold no server data.
        TvGuideStreamServerItem selectedServer = serverSet != null ? serverSet.getSelectedServer() : null;
        String[] preferenceTitlesArray = serverSet != null ? serverSet.getPreferenceTitlesArray() : null;
        String[] preferenceIdsArray = serverSet != null ? serverSet.getPreferenceIdsArray() : null;
        selectedServer = selectedServer != null ? selectedServer : serverSet != null ? serverSet.getSelectedServer() : null;

        // IF NO ITEMS ARE AVAILABLE, GIVE AT LEAST SOME DEFAULT VALUES
        if (preferenceTitlesArray == null || preferenceTitlesArray.length == 0) {
            // With no titles from the set, one placeholder entry is used: the selected server, or
            // the "no selection" string with the literal id "UNKNOWN".
            preferenceTitlesArray = new String[]{
                    selectedServer != null ?
                            selectedServer.getTitle() :
                            context.getString(R.string.no_setting_selection_available)
            };
            preferenceIdsArray = new String[]{
                    selectedServer != null ?
                            selectedServer.getId() :
                            "UNKNOWN"
            };
        }

        // SET LIST PREFERENCE ATTRIBUTES
        listPreference.setEntries(preferenceTitlesArray);
        listPreference.setEntryValues(preferenceIdsArray);
        // The selected server's id wins; otherwise the first entry value becomes both default and
        // current value, e.g. ids {"a","b"} with no selection give "a".
        String defaultSelectedValue = selectedServer != null ? selectedServer.getId() : preferenceIdsArray != null ? preferenceIdsArray[0] : null;
        listPreference.setDefaultValue(defaultSelectedValue);
        listPreference.setValue(defaultSelectedValue);
        String defaultSelectedText = selectedServer != null ? selectedServer.getTitle() : preferenceTitlesArray[0];
        String summary = message != null ? defaultSelectedText + "\n\n" + message : defaultSelectedText;
        listPreference.setSummary(summary);

        // USER CHANGES SERVER API
        listPreference.setOnPreferenceChangeListener((preference, o) ->
                onChange(preference, o));
    }

    /**
     * Returning false tells the androidx preference not to store the picked value itself. The
     * success callback writes the value after the data source accepts it, so a failed save leaves
     * the old choice shown.
     */
    private boolean onChange(Preference preference, Object o) {

        // Without a server list there is nothing to resolve the picked id against, so the change
        // is rejected before any request or progress indicator.
        if (this.serverSet == null || this.serverSet.isEmpty())
            return false;

        if (this.view != null)
            this.view.showProgress();
        dataSource.setStreamServerSetting(
                (String) o,
                // SUCCESS CALLBACK
                () -> {
                    if (this.view != null)
                        this.view.dismissProgress();
                    // The picked value is an entry value, which is a server id from this same set.
                    TvGuideStreamServerItem streamServer = this.serverSet.getServerById(o.toString());
                    ((ListPreference) preference).setValue(streamServer.getId());
                    preference.setSummary(streamServer.getTitle());
                    // Marking it selected in the set lets a later init show this server.
                    this.serverSet.setSelectedServer(streamServer, true);
                },
                // ERROR CALLBACK
                (error) -> {
                    if (view != null) {
                        view.dismissProgress();
                        // Tester builds show the parsed request error, with the generic save-error
                        // string as its fallback; other builds show only the generic string.
                        if (BuildConfig.BUILD_FOR_TESTER) {
                            message = RetrofitErrorHelper.parseError(
                                    context,
                                    error,
                                    context.getString(R.string.error_saving_stream_server_preference)
                            );
                        } else {
                            message = context.getString(R.string.error_saving_stream_server_preference);
                        }
                        // Keeps the still-selected server's title above the error, or shows the
                        // error alone when no selection is known.
                        String summary = serverSet != null && !serverSet.isEmpty() && serverSet.getSelectedServer() != null ?
                                serverSet.getSelectedServer().getTitle() + "\n\n" + message :
                                message;
                        this.listPreference.setSummary(summary);
                    }
                }
        );
        return false;
    }
}
