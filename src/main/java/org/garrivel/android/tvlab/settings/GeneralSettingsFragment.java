/*
 * Inflates the general settings XML, then attaches a presenter to each preference found in it, all
 * sharing one MvpView that looks preferences up in this fragment. The language and streaming
 * presenters are stored and started in onStart; the font size and time shift ones are not stored.
 * The parental code and user entries are hidden when the business rule disables the parental
 * password. The parent code dialog is shown by this fragment.
 */
package org.garrivel.android.tvlab.settings;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;

/**
 * The phone settings page: language, streaming, font size, time shift and the parental code.
 */
public class GeneralSettingsFragment extends PreferenceFragmentCompat implements AppMenuPane {

    /**
     * This is the tag the preference library's own fragment uses for its dialogs, so a dialog of
     * either kind blocks a second one.
     */
    private static final String DIALOG_FRAGMENT_TAG = "androidx.preference.PreferenceFragment.DIALOG";

    private LanguagePreferencePresenter languagePreferencePresenter;
    private StreamingPreferencesPresenter streamingPreferencesPresenter;
    private boolean mHasFocus = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.general_settings, rootKey);
        // Without an activity, the presenters and the MvpView would have none to use, so only the
        // XML is loaded.
        if (getActivity() == null) {
            return;
        }
        MvpView mvpPreferenceView = new MvpView();
        ListPreference languagePreference = findPreference(getString(R.string.pref_key_app_language));
        // A preference missing from the XML gets no presenter, and onStart then skips its start
        // call.
        if (languagePreference != null) {
            languagePreferencePresenter = new LanguagePreferencePresenter(getActivity(), languagePreference, mvpPreferenceView);
        }
        PreferenceCategory streamingPreferenceCategory = findPreference(getString(R.string.pref_key_streaming_category));
        if (streamingPreferenceCategory != null) {
            streamingPreferencesPresenter = new StreamingPreferencesPresenter(streamingPreferenceCategory, mvpPreferenceView);
        }
        if (BusinessRule.SETTING_PARENT_CONTROL_PASSWORD.no()) {
            hidePreference(R.string.pref_key_parental_code);
            hidePreference(R.string.pref_key_user);
        }
        ListPreference fontSizePreference = findPreference(getString(R.string.pref_key_font_size));
        if (fontSizePreference != null) {
            // Created for its constructor's effect only; no reference is kept and nothing starts
            // it later.
            new FontSizePreferencePresenter(fontSizePreference, mvpPreferenceView);
        }
        ListPreference timeShiftPreference = findPreference(getString(R.string.pref_key_time_shift));
        if (timeShiftPreference != null) {
            new TimeShiftPreferencePresenter(timeShiftPreference, mvpPreferenceView);
        }
    }

    private void hidePreference(@StringRes int resourceId) {
        Preference preference = findPreference(getString(resourceId));
        if (preference != null) {
            preference.setVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreatePreferences runs during onCreate, so the presenters exist before this point and
        // start again on each onStart.
        if (languagePreferencePresenter != null) {
            languagePreferencePresenter.start();
        }
        if (streamingPreferencesPresenter != null) {
            streamingPreferencesPresenter.start();
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The base class has no dialog for custom DialogPreferences, so the parent code dialog is
        // shown here.
        if (preference instanceof ParentCodePreference) {
            // If a dialog is already showing under this tag, for example after a double tap, no
            // second one is added.
            if (getParentFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
                return;
            }
            DialogFragment f = ParentCodePreference.ParentCodeDialogFragment.newInstance(preference.getKey());
            // Links the dialog back to this fragment, the same way the library links its own
            // preference dialogs.
            f.setTargetFragment(this, 0);
            f.show(getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
            return;
        }
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public void onFocusSent() {
        // Set once and never reset here, so isFocusReceived stays true for the rest of this
        // fragment's life.
        mHasFocus = true;
    }

    @Override
    public boolean isFocusReceived() {
        return mHasFocus;
    }

    private class MvpView extends MvpPreferenceView {

        MvpView() {
            super(GeneralSettingsFragment.this.getActivity());
        }

        @Override
        public Preference findPreference(CharSequence key) {
            return GeneralSettingsFragment.this.findPreference(key);
        }

        @Nullable
        @Override
        public PreferenceCategory findPreferenceCategory(CharSequence key) {
            // Returns null both for a missing key and for a preference that is not a category.
            Preference preference = GeneralSettingsFragment.this.findPreference(key);
            return preference instanceof PreferenceCategory ? (PreferenceCategory) preference : null;
        }

        @Override
        public Activity getActivity() {
            return GeneralSettingsFragment.this.getActivity();
        }
    }
}
