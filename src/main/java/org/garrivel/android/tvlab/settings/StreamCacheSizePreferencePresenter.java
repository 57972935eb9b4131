/*
 * Fills the stream cache-size list preference from the stored system settings and sends a newly
 * picked size to the data source. When the data source accepts the size, the code asks for an app
 * restart. The constructor runs init at once. set, read in init, is the shared state: onChange
 * rejects changes while it is null or empty, and the success callback records the new size in it.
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
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamCacheSizeSet;

// SETTINGS SCREEN>STREAMING>SERVER STREAM CACHE-SIZE SELECTION PREFERENCE
public class StreamCacheSizePreferencePresenter extends MvpBasePresenter<MvpView> {

    private final TvDataContract dataSource = App.getComponent().getTvDataSource();
    private final ListPreference listPreference;
    private final MvpPreferenceView view;
    private final Context context;
    TvGuideStreamCacheSizeSet set;

    public StreamCacheSizePreferencePresenter(ListPreference listPreference, MvpPreferenceView view) {
        super(listPreference.getContext(), view);
        this.listPreference = listPreference;
        this.view = view;
        this.context = listPreference.getContext();
        init();
    }

    public void init() {

        // SET INITIAL LIST PREFERENCE VALUES IF API CALL SUCCESSFUL
        this.set = dataSource.getSystemSettings().getStreamCacheSizeSet();
        String[] preferenceTitlesArray = set != null ? set.getPreferenceTitlesArray() : null;
        String[] preferenceIdsArray = set != null ? set.getPreferenceIdsArray() : null;
        Long selectedCacheSize = set != null ? set.getSelected() : null;

        // IF NO ITEMS ARE AVAILABLE, GIVE AT LEAST SOME DEFAULT VALUES TO AVOID NPEs AND SUCH
        if (preferenceTitlesArray == null || preferenceTitlesArray.length == 0) {
            // With no titles from the set, one placeholder entry is used: the selected size as
            // text, or the "no selection" string.
            preferenceTitlesArray = new String[]{
                    selectedCacheSize != null ?
                            String.valueOf(selectedCacheSize) :
                            context.getString(R.string.no_setting_selection_available)
            };
            // Titles double as values here, so entry and value are the same text; e.g. a selected
            // size 512 gives "512" for both.
            preferenceIdsArray = preferenceTitlesArray;
        }

        // SET LIST PREFERENCE ATTRIBUTES
        listPreference.setEntries(preferenceTitlesArray);
        listPreference.setEntryValues(preferenceIdsArray);
        String cacheSize =
                selectedCacheSize != null ?
                        String.valueOf(selectedCacheSize) :
                        preferenceIdsArray[0];
        listPreference.setValue(cacheSize);
        listPreference.setDefaultValue(cacheSize);
        // The summary is the raw value, a number with no unit text.
        listPreference.setSummary(cacheSize);

        // USER CHANGES CACHE-SIZE SELECTION
        listPreference.setOnPreferenceChangeListener((preference, o) -> onChange(preference, o));
    }

    /**
     * Returns false so androidx does not store the value itself; on success the new size is
     * recorded in set before the restart prompt.
     */
    private boolean onChange(Preference preference, Object o) {

        if (this.set == null || this.set.isEmpty())
            return false;

        view.showProgress();
        // Parsed before the request is sent; entry values are the size numbers taken from the set.
        Long cacheSize = Long.parseLong((String) o);
        dataSource.setStreamCacheSizeSetting(
                cacheSize,
                // SUCCESS
                () -> {
                    view.dismissProgress();
                    set.setSelected(cacheSize);
                    // The restart prompt is shown through the view's activity.
                    PreferenceHelper.askForRestart(view.getActivity());
                },
                // ERROR
                (error) -> {
                    view.dismissProgress();
                    String message = context.getString(R.string.error_setting_stream_cache_size);
                    if (BuildConfig.BUILD_FOR_TESTER) {
                        message = RetrofitErrorHelper.parseError(context, error, message);
                    }
                    // Each failure appends another error block below the current summary.
                    listPreference.setSummary(listPreference.getSummary() + "\n\n" + message);
                }
        );
        return false;
    }
}
