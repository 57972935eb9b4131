/*
 * Builds a leanback TV settings screen from one preference XML resource and wires presenters to
 * its items. The outer fragment creates a GeneralAppPreferenceFragment for the initial screen and
 * for each nested screen, passing the XML resource id and a root screen key through the arguments
 * bundle. The inner fragment inflates that resource, either whole or from the given root. It then
 * hides items according to BusinessRule flags and attaches presenters that reach preferences
 * through an MvpView adapter. The language and streaming presenters are started in onStart, and
 * the exit item returns to the login activity with a reset flag.
 */
package org.garrivel.android.tvlab.appmenuleanback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.login.LoginImplActivity;
import org.garrivel.android.tvlab.settings.FontSizePreferencePresenter;
import org.garrivel.android.tvlab.settings.LanguagePreferencePresenter;
import org.garrivel.android.tvlab.settings.MvpPreferenceView;
import org.garrivel.android.tvlab.settings.StreamingPreferencesPresenter;
import org.garrivel.android.tvlab.settings.TimeShiftPreferencePresenter;

public class LeanbackSettingsFragment extends LeanbackSettingsFragmentCompat
        implements DialogPreference.TargetFragment {

    /**
     * Argument keys shared by buildPreferenceFragment, which writes them, and
     * GeneralAppPreferenceFragment.onCreatePreferences, which reads them.
     */
    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    /**
     * Set only for the initial screen; fragments started from onPreferenceStartScreen never
     * replace it, so findPreference searches the root screen and needs
     * onPreferenceStartInitialScreen to have run first.
     */
    private PreferenceFragmentCompat mPreferenceFragment;

    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root makes the inner fragment add the whole XML resource instead of one subtree.
        PreferenceFragmentCompat fragment = buildPreferenceFragment(null);
        mPreferenceFragment = fragment;
        startPreferenceFragment(fragment);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragment,
                                           PreferenceScreen preferenceScreen) {
        // The clicked screen's key becomes the root, so the new fragment shows only that subtree
        // of the same XML; returning true reports the screen as handled.
        PreferenceFragmentCompat fragment = buildPreferenceFragment(preferenceScreen.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    @Override
    public <T extends Preference> T findPreference(CharSequence key) {
        // Lookup used by dialog preferences through DialogPreference.TargetFragment, delegated to
        // the initial screen's fragment.
        return mPreferenceFragment.findPreference(key);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragment, Preference preference) {
        // Returning false reports that preferences naming a fragment are not handled here.
        return false;
    }

    // ---- PRIVATE HELPER METHODS

    private PreferenceFragmentCompat buildPreferenceFragment(String root) {
        // Each screen uses the same XML; for example buildPreferenceFragment("x") yields arguments
        // {preferenceResource: general_settings_leanback, root: "x"}.
        PreferenceFragmentCompat fragment = new GeneralAppPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, R.xml.general_settings_leanback);
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    // ---- INNER CLASSES

    public static class GeneralAppPreferenceFragment extends LeanbackPreferenceFragmentCompat {

        /**
         * Kept as fields because onStart starts them; the font size and time shift presenters are
         * created without a stored reference.
         */
        LanguagePreferencePresenter languagePreferencePresenter;
        StreamingPreferencesPresenter streamingPreferencesPresenter;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Get arguments
            final String preferenceRoot = getArguments() != null ? getArguments().getString(PREFERENCE_ROOT, null) : null;
            // With no arguments the resource is 0, so nothing is inflated and the method returns
            // before any presenter is created.
            final int preferenceResource = getArguments() != null ? getArguments().getInt(PREFERENCE_RESOURCE_ID) : 0;
            // Null root with a resource adds the full hierarchy; a non-null root sets only the
            // subtree under that key; resource 0 returns early.
            if (preferenceRoot == null && preferenceResource != 0) {
                // Inflate preferences
                addPreferencesFromResource(preferenceResource);
            } else if (preferenceResource != 0) {
                setPreferencesFromResource(preferenceResource, preferenceRoot);
            } else {
                return;
            }
            // The presenters need an activity; without one the screen stays inflated but no
            // presenter or exit action is attached.
            if (getActivity() == null) {
                return;
            }
            // Init MVP view
            MvpView mvpPreferenceView = new MvpView(this);
            // Init presenters
            ListPreference languagePreference = findPreference(getString(R.string.pref_key_app_language));
            // The lookup is null when the current screen, possibly a subtree, lacks this key, so
            // presenters are only created on screens that hold their item.
            if (languagePreference != null) {
                languagePreferencePresenter = new LanguagePreferencePresenter(getActivity(), languagePreference, mvpPreferenceView);
            }
            PreferenceCategory streamingPreferenceCategory = findPreference(getString(R.string.pref_key_streaming_category));
            if (streamingPreferenceCategory != null) {
                streamingPreferencesPresenter = new StreamingPreferencesPresenter(streamingPreferenceCategory, mvpPreferenceView);
            }
            // hidePreference skips keys absent from the current screen; the warnings category is
            // hidden by either of two separate rules.
            if (BusinessRule.SETTING_PARENT_CONTROL_PASSWORD.no()) {
                hidePreference(R.string.pref_key_parental_code);
                hidePreference(R.string.pref_key_user);
            }
            if (BusinessRule.SETTING_WARNING_ON_FAVORITE_DELETION.yes()) {
                hidePreference(R.string.pref_key_remove_favourites);
                hidePreference(R.string.pref_key_warnings_category);
            }
            if (BusinessRule.LOOP_FAVORITES_SCROLL.no()) {
                hidePreference(R.string.pref_key_select_favorites_upon_start);
                hidePreference(R.string.pref_key_warnings_category);
            }
            ListPreference fontSizePreference = findPreference(getString(R.string.pref_key_font_size));
            if (fontSizePreference != null) {
                new FontSizePreferencePresenter(fontSizePreference, mvpPreferenceView);
            }
            ListPreference timeShiftPreference = findPreference(getString(R.string.pref_key_time_shift));
            if (timeShiftPreference != null) {
                new TimeShiftPreferencePresenter(timeShiftPreference, mvpPreferenceView);
            }
            // Set other actions
            Preference exitPreference = findPreference(getString(R.string.pref_key_exit));
            if (exitPreference != null) {
                // onExitAction always returns true, marking the click as consumed.
                exitPreference.setOnPreferenceClickListener(this::onExitAction);
            }
        }

        /**
         * Hides instead of removing, so the preference stays in the hierarchy and can still be
         * found by key.
         */
        private void hidePreference(@StringRes int resourceId) {
            Preference preference = findPreference(getString(resourceId));
            if (preference != null) {
                preference.setVisible(false);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Null checks cover early returns from onCreatePreferences and screens that lack these
            // items.
            if (languagePreferencePresenter != null) {
                languagePreferencePresenter.start();
            }
            if (streamingPreferencesPresenter != null) {
                streamingPreferencesPresenter.start();
            }
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // Without a fragment manager no dialog is shown at all, not even the default one.
            if (getFragmentManager() == null) {
                return;
            }

            boolean handled = false;
            // Parental code preferences get their own dialog with this fragment as target; a null
            // result from newInstance falls back to the default dialog handling.
            if (preference instanceof LeanbackParentalCodePreference) {
                DialogFragment f = ((LeanbackParentalCodePreference.ParentCodeDialogFragment.newInstance(preference.getKey())));
                if (f != null) {
                    handled = true;
                    f.setTargetFragment(this, 1);
                    f.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
                }
            }
            if (!handled) {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            return super.onPreferenceTreeClick(preference);
        }

        // ---- PRIVATE HELPER METHODS

        private boolean onExitAction(Preference preference) {

            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), LoginImplActivity.class);
                // SINGLE_TOP reuses a login activity already at the top, the extra asks it to
                // reset the login, and finishAffinity closes this activity and those below it with
                // the same affinity.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(LoginImplActivity.INTENT_EXTRA_RESET_LOGIN, true);
                startActivity(intent);
                getActivity().finishAffinity();
            }
            return true;
        }

        // ---- INNER CLASSES

        public class MvpView extends MvpPreferenceView {
            /**
             * Adapts a preference fragment to MvpPreferenceView so presenters look up items and
             * the activity through it.
             */
            private final LeanbackPreferenceFragmentCompat preferenceFragment;

            public MvpView(LeanbackPreferenceFragmentCompat preferenceFragment) {
                super(preferenceFragment.getActivity());
                this.preferenceFragment = preferenceFragment;
            }

            @Override
            public Preference findPreference(CharSequence key) {
                return this.preferenceFragment.findPreference(key);
            }

            @Nullable
            @Override
            public PreferenceCategory findPreferenceCategory(CharSequence key) {
                Preference preference = this.preferenceFragment.findPreference(key);
                // Returns null both when the key is missing and when it names a non-category
                // preference, instead of failing on the cast.
                return preference instanceof PreferenceCategory
                        ? (PreferenceCategory) preference
                        : null;
            }

            @Override
            public Activity getActivity() {
                return this.preferenceFragment.getActivity();
            }
        }
    }
}
