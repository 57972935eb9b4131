/*
 * Stand-in for androidx.leanback:leanback-preference LeanbackPreferenceFragmentCompat (not served
 * here). A served androidx.preference PreferenceFragmentCompat whose callbacks (preference screens,
 * fragments, dialogs) go to the parent fragment, the LeanbackSettingsFragmentCompat hosting it.
 */
package androidx.leanback.preference;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
