/*
 * Loads the interface language choice from the server, shows it in a ListPreference, and saves a
 * new pick remotely before switching the app's locale. start shows progress and requests the
 * setting. Only on success does init fill the entries, value and summary; a failure puts an error
 * message in the summary instead. A new pick is sent to the server. Once the server accepts it,
 * the pick is stored locally under the Hawk key language and applied to the default Locale and the
 * resources. It is also used to retitle two fixed categories and is announced with a sticky event.
 */
package org.garrivel.android.tvlab.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.orhanobut.hawk.Hawk;

import java.util.Locale;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideLanguageOption;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideLanguageSettingSet;
import org.greenrobot.eventbus.EventBus;

/**
 * Presenter that handles retrieving and saving the interface language setting.
 * Uses remote system settings data.
 */
public class LanguagePreferencePresenter extends MvpBasePresenter<MvpView> {

  private final Activity context;
  private final ListPreference listPreference;
  private final TvDataContract dataSource = App.getComponent().getTvDataSource();
  private final MvpView view;

  /**
   * Last error text, kept so that a later init shows it below the language name.
   */
  String message;
  private TvGuideLanguageSettingSet languageSet;

  public LanguagePreferencePresenter(Activity context, ListPreference listPreference, MvpView view) {
    super(context, view);
    this.listPreference = listPreference;
    this.context = context;
    this.view = view;
  }

  @Override
  public void start() {
    super.start();

    if (view != null) {
      view.showProgress();
    }

    dataSource.getLanguageSetting(
        result -> {
          if (view != null) {
            view.dismissProgress();
          }
          init();
        },

        err -> {
          if (view != null) {
            view.dismissProgress();
            if (BuildConfig.BUILD_FOR_TESTER) {
              message = RetrofitErrorHelper.parseError(
                  context, err, context.getString(R.string.error_getting_language_setting));
            } else {
              message = context.getString(R.string.error_getting_language_setting);
            }
            listPreference.setSummary(message);
          }
        });
  }



  private void init() {
    languageSet = dataSource.getSystemSettings().getLanguageSettingsSet();

    if (languageSet == null) {
      // Without a set from the server, a built-in default set supplies the entries.
      languageSet = TvGuideLanguageSettingSet.getDefaultSet();
    }

    listPreference.setEntries(languageSet.getPreferenceTitlesArray());
    listPreference.setEntryValues(languageSet.getPreferenceIdsArray());

    TvGuideLanguageOption current = languageSet.getSelectedLanguage();

    // A code stored locally overrides the server's selection; when nothing is stored, Hawk returns
    // the server's code.
    String selectedLanguage = Hawk.get("language", current.getLanguageCode());

    if (!selectedLanguage.equals(current.getLanguageCode())) {
      languageSet.setSelectedLanguageCode(selectedLanguage);
    }

    String title = languageSet.getLanguageNameByCode(selectedLanguage);

    // A stored code that is not in the set has no name, so the server's selection is used instead.
    // For example, with the server on en and a stored code missing from the set, the list shows
    // en.
    if (title == null) {
      selectedLanguage = current.getLanguageCode();
      title = languageSet.getLanguageNameByCode(selectedLanguage);
    }

    listPreference.setDefaultValue(selectedLanguage);
    listPreference.setValue(selectedLanguage);
    if (message != null) {
      listPreference.setSummary(title + "\n\n" + message);
    } else {
      listPreference.setSummary(title);
    }
    listPreference.setOnPreferenceChangeListener((prefColl, newVal) -> onPreferenceChange(prefColl, newVal));
  }


  private boolean onPreferenceChange(Preference preference, Object val) {
    final String selectedLang = val.toString();

    if(view != null) {
      view.showProgress();
    }

    dataSource.setLanguageSetting(
        selectedLang,
        () -> {

          if (view != null) {
            view.dismissProgress();
          }

          // The preference is updated only here, after the server has accepted the code. The
          // listener returns false, so ListPreference never stores the value on its own.
          final String title = languageSet.getLanguageNameByCode(selectedLang);
          ((ListPreference) preference).setValue(selectedLang);
          preference.setSummary(title);

          Hawk.put("language", selectedLang);

          languageSet.setSelectedLanguageCode(selectedLang);

          // new Locale takes the whole code as the language part. Updating the resources
          // configuration makes later getString calls, such as the two category titles below,
          // return text in the new language.
          Locale locale = new Locale(selectedLang);
          Locale.setDefault(locale);
          Resources resources = context.getResources();
          Configuration configuration = resources.getConfiguration();
          configuration.setLocale(locale);
          resources.updateConfiguration(configuration, resources.getDisplayMetrics());

          // These two categories hold their titles as stored text, so they are set again from
          // resources that are now in the new language.
          dataSource.getCategoryById(TvGuide.CATEGORY_ID_ALL).setTitle(context.getString(R.string.tv_category_item_title_all));
          dataSource.getCategoryById(TvGuide.CATEGORY_ID_FAVORITES).setTitle(context.getString(R.string.tv_category_item_title_favorites));

          // Subscribers to LocaleChangedEvent refresh their own text. Sticky, because they are
          // registered only while started, and this screen covers them now.
          EventBus.getDefault().postSticky(new LocaleChangedEvent());
        },

        e -> {
          if (view != null) {
            view.dismissProgress();
            view.showError(
                RetrofitErrorHelper.parseError(
                    context, e, context.getString(R.string.error_saving_language_preference)),
                new DialogInterface.OnClickListener[0]);
          }
          // The summary keeps the name of the language still selected in the set, followed by the
          // error text.
          if (view != null) {
            view.dismissProgress();
            if (BuildConfig.BUILD_FOR_TESTER) {
              message = RetrofitErrorHelper.parseError(
                  context, e, context.getString(R.string.error_saving_language_preference));
            } else {
              message = context.getString(R.string.error_saving_language_preference);
            }
            listPreference.setSummary(
                languageSet.getLanguageNameByCode(languageSet.getSelectedLanguage().getLanguageCode())
                + "\n\n" + message);
          }
        });

    return false;
  }
}
