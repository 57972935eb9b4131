/*
 * Stand-in for androidx.leanback:leanback-preference LeanbackPreferenceFragment (the deprecated
 * framework-fragment variant; not served here). A served androidx.preference PreferenceFragment
 * whose callbacks go to the parent fragment hosting it.
 */
package androidx.leanback.preference;

import android.app.Fragment;

@SuppressWarnings("deprecation")
public abstract class LeanbackPreferenceFragment extends androidx.preference.PreferenceFragment {
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
