/*
 * Fills a device model choice list from the remote system settings and sends the user's pick back
 * to the server. The constructor runs init at once. init reads the setting held by the data
 * source, sets entries, value and summary, and installs the change listener. onChange saves the
 * pick remotely and updates the preference only after the server confirms, then offers a restart.
 * A failure is shown under the summary instead.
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
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;

/**
 * Presenter that handles retrieving and saving client device model string.
 * Uses remote system settings data.
 */
public class ClientDeviceModelPreferencePresenter extends MvpBasePresenter<MvpView> {

  private final Context context;
  private final ListPreference listPreference;
  private final TvDataContract dataSource = App.getComponent().getTvDataSource();
  /**
   * Kept after init so the change callbacks can look up model names and record the new selection;
   * null when the system settings carry no device model setting.
   */
  private TvGuideDeviceModelSetting modelsList;
  private final MvpPreferenceView view;

  ClientDeviceModelPreferencePresenter(ListPreference listPreference, MvpPreferenceView view) {
    super(listPreference.getContext(), view);
    this.listPreference = listPreference;
    this.view = view;
    this.context = listPreference.getContext();
    init();
  }

  public void init() {
    modelsList = dataSource.getSystemSettings().getDeviceModelSetting();

    String[] titles = modelsList != null ? modelsList.getPreferenceTitlesArray() : null;
    String[] ids = modelsList != null ? modelsList.getPreferenceIdsArray() : null;
    String currentTitle = modelsList != null ? modelsList.getSelectedDeviceModelName() : null;
    String currentId = modelsList != null ? String.valueOf(modelsList.getSelectedDeviceModelId()) : null;

    // With no list from the server the choice shows one entry, built from the current model or
    // from the no selection text. For example, a null setting gives titles and ids that both hold
    // that text, and the fallbacks below then pick that same text as title and value.
    if (titles == null || titles.length == 0) {
      titles = new String[] {currentTitle != null ? currentTitle
          : context.getString(R.string.no_setting_selection_available)};
      ids = new String[] {currentId != null ? currentId
          : context.getString(R.string.no_setting_selection_available)};
    }

    listPreference.setEntries(titles);
    listPreference.setEntryValues(ids);

    if(currentTitle == null) {
      currentTitle = titles[0];
    }
    if(currentId == null) {
      currentId = ids != null && ids.length > 0 ? ids[0] : " ? ";
    }

    listPreference.setDefaultValue(currentId);
    listPreference.setValue(currentId);
    listPreference.setSummary(currentTitle);
    listPreference.setOnPreferenceChangeListener((prefRef, value) -> onChange(prefRef, value));
  }


  private boolean onChange(Preference preference, Object value) {
    // Nothing is sent when there is no model list. The success callback parses the value as a
    // long, so entry ids must be numeric model ids.
    if(modelsList != null && !modelsList.isEmpty()){
      dataSource.setDeviceModelSetting(
          (String)value,
          () -> {
            final String id = value.toString();
            long selectedId = Long.parseLong(id);
            ((ListPreference) preference).setValue(id);
            preference.setSummary(modelsList.getModelNameById(selectedId));
            modelsList.setSelectedDeviceModelId( selectedId );
            PreferenceHelper.askForRestart(view.getActivity());
          },
          e -> {
            String errMsg = context.getString(R.string.error_setting_device_model);
            if (BuildConfig.BUILD_FOR_TESTER) {
              errMsg = RetrofitErrorHelper.parseError(context, e, errMsg);
            }
            // Each failure appends another message below the current summary instead of replacing
            // it.
            listPreference.setSummary(listPreference.getSummary() + "\n\n" + errMsg);
          });
    }
    // False stops ListPreference from storing the value itself; the value changes only in the
    // success callback above.
    return false;
  }
}
