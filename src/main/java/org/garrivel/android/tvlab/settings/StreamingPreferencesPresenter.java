package org.garrivel.android.tvlab.settings;

import android.content.Context;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServersSet;

// SETTINGS SCREEN>LAUNCHES PRESENTERS FOR ALL STREAMING PREFERENCES
public class StreamingPreferencesPresenter
        extends MvpBasePresenter<MvpView> {

    private final TvDataContract dataSource = App.getComponent().getTvDataSource();
    private final PreferenceCategory category;
    private final MvpPreferenceView view;
    private final Context context;
    /**
     * ISLOADED BECOMES TRUE AT THE END OF INIT. A LATER START THEN SKIPS THE SERVER CALL AND THE
     * CHILD PRESENTERS.
     */
    private boolean isLoaded = false;
    private String message;
    private TvGuideStreamServersSet serverSet;

    public StreamingPreferencesPresenter(PreferenceCategory category, MvpPreferenceView view) {
        super(category.getContext(), view);
        this.category = category;
        this.view = view;
        this.context = category.getContext();
    }

    @Override
    public void start() {
        super.start();

        // CHILD PRESENTERS ARE BUILT ONLY ONCE. BUILDING THEM AGAIN WOULD REFILL EACH PREFERENCE
        // AND REPLACE ITS LISTENER.
        if (this.isLoaded) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // FIRST WE NEED TO RETRIEVE THE STREAMING SERVER API SETTING - ERROR CAN OCCUR
        dataSource.getStreamServerSetting(
                (streamServerResponse) -> {
                    if (this.view != null) {
                        this.view.dismissProgress();
                    }
                    init(streamServerResponse);
                },
                (error) -> {
                    if (this.view != null) {
                        this.view.dismissProgress();
                    }
                    // THE MESSAGE AND THE LOCAL SERVER SET ARE TAKEN ON THE FIRST FAILURE ONLY.
                    if (this.message == null) {
                        this.serverSet = dataSource.getSystemSettings().getStreamServersSet();
                        if (BuildConfig.BUILD_FOR_TESTER) {
                            this.message = RetrofitErrorHelper.parseError(
                                    context, error, context.getString(R.string.error_getting_streaming_settings));
                        } else {
                            // OUTSIDE TESTER BUILDS, THE TEXT SAYS WHETHER LOCALLY SAVED SERVERS
                            // WILL BE USED INSTEAD.
                            this.message = serverSet != null && !serverSet.isEmpty() ?
                                    context.getString(R.string.error_getting_streaming_settings_backup_to_earlier) :
                                    context.getString(R.string.error_getting_streaming_settings);
                        }
                    }
                    // THE PREFERENCES ARE STILL BUILT AFTER A FAILURE, FROM LOCALLY SAVED
                    // SETTINGS. THE SELECTED SERVER MAY BE NULL.
                    this.init(this.serverSet != null ? this.serverSet.getSelectedServer() : null);
                });
    }

    // !! THIS METHOD IS CALLED AFTER A SUCCESSFUL API CALL OR AFTER ERROR, AFTER WHICH LOCALLY SAVED SETTINGS ARE USED !!
    private void init(TvGuideStreamServerItem streamServerItem) {

        // THE ERROR GOES UNDER THE CATEGORY TITLE AFTER A BLANK LINE.
        if (!TextUtils.isEmpty(message)) {
            category.setTitle(category.getTitle() + "\n\n" + message);
        }

        // SETUP THE TVLAB SERVER API SETTINGS PREFERENCE
        ListPreference listPreference = (ListPreference) view.findPreference(context.getString(R.string.pref_key_streaming_server));
        // IF WE CANNOT SET THE PRESENTER FOR THIS PREFERENCE, JUST IGNORE THIS
        if (listPreference != null) {
            new ServerPreferencePresenter(listPreference, view);
        }

        // SETUP THE SERVER STREAM CACHE-SIZE SETTINGS PREFERENCE
        listPreference = (ListPreference) view.findPreference(context.getString(R.string.pref_key_server_stream_cache_size));
        // IF WE CANNOT SET THE PRESENTER FOR THIS PREFERENCE, JUST IGNORE THIS
        if (listPreference != null) {
            new StreamCacheSizePreferencePresenter(listPreference, view);
        }

        // SETUP THE PLAYBACK BITRATE SETTINGS PREFERENCE
        listPreference = (ListPreference) view.findPreference(context.getString(R.string.pref_key_streaming_bitrate));
        // IF WE CANNOT SET THE PRESENTER FOR THIS PREFERENCE, JUST IGNORE THIS
        if (listPreference != null) {
            new StreamBitratePreferencePresenter(listPreference, view);
        }

        // SETUP THE CLIENT DEVICE MODEL PREFERENCE
        listPreference = (ListPreference) view.findPreference(context.getString(R.string.pref_key_remote_control_category_model));
        // IF WE CANNOT SET THE PRESENTER FOR THIS PREFERENCE, JUST IGNORE THIS
        if (listPreference != null) {
            new ClientDeviceModelPreferencePresenter(listPreference, view);
        }

        this.isLoaded = true;
    }
}
