/*
 * Shows the font size choice and stores it in the app's default shared preferences. init reads the
 * stored value, using small when none is stored, and shows its title as the summary. It then
 * installs a listener that writes the new value, updates the summary and offers a restart.
 */
package org.garrivel.android.tvlab.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;

/**
 * Presenter that handles retrieving and saving the font size selection.
 * Uses local shared preferences.
 */
public class FontSizePreferencePresenter extends MvpBasePresenter<MvpView> {

  private final Context context;
  private final ListPreference listPreference;
  private final MvpPreferenceView view;
  private TvGuideDeviceModelSetting modelsList;

  public FontSizePreferencePresenter(ListPreference listPreference, MvpPreferenceView view) {
    super(listPreference.getContext(), view);
    this.listPreference = listPreference;
    this.view = view;
    this.context = listPreference.getContext();
    init();
  }

  public void init() {
    final String prefKey = context.getString(R.string.pref_key_font_size);
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    String currentValue = preferences.getString(prefKey, "small");

    listPreference.setDefaultValue(currentValue);
    listPreference.setValue(currentValue);
    listPreference.setSummary(getFontSelectionTitle(currentValue));

    listPreference.setOnPreferenceChangeListener((prefColl, newVal) -> {
      // apply saves in the background. Returning false below stops the ListPreference from storing
      // the value itself, so this write is what keeps the choice.
      PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, newVal.toString()).apply();
      listPreference.setSummary(getFontSelectionTitle(newVal.toString()));
      PreferenceHelper.askForRestart(view.getActivity());
      return false;
    });
  }

  /**
   * Maps a stored value to its display title by position in the title array. small, medium and
   * large give entries 0, 1 and 2, and null or any other value falls back to entry 0.
   */
  private String getFontSelectionTitle(String selectedId) {
    String[] titles = context.getResources().getStringArray(R.array.preferences_common_category_font_size_titles);
    if (selectedId == null || selectedId.equals("small")) {
      return titles[0];
    } else if (selectedId.equals("medium")) {
      return titles[1];
    } else if (selectedId.equals("large")) {
      return titles[2];
    }
    return titles[0];
  }
}
