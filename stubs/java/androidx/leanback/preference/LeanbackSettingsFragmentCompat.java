/*
 * Stand-in for androidx.leanback:leanback-preference LeanbackSettingsFragmentCompat (not served
 * here). Hosts the preference fragments of a TV settings screen in a child container: the first
 * one from onPreferenceStartInitialScreen(), later ones (sub-screens) on the back stack, which
 * BACK pops. Preference dialogs are left to the served PreferenceFragmentCompat.
 */
package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import org.garrivel.android.tvlab.R;

public abstract class LeanbackSettingsFragmentCompat extends Fragment
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    private static final String PREFERENCE_FRAGMENT_TAG =
            "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.leanback_pref_stub_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentManager childFragmentManager = getChildFragmentManager();
        final OnBackPressedCallback backCallback = new OnBackPressedCallback(childFragmentManager.getBackStackEntryCount() > 0) {
            @Override
            public void handleOnBackPressed() {
                childFragmentManager.popBackStack();
            }
        };
        childFragmentManager.addOnBackStackChangedListener(
                () -> backCallback.setEnabled(childFragmentManager.getBackStackEntryCount() > 0));
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    /**
     * Called when the settings are first shown: start the first preference fragment here.
     */
    public abstract void onPreferenceStartInitialScreen();

    /**
     * Shows a preference fragment; a fragment already shown stays on the back stack.
     */
    public void startPreferenceFragment(@NonNull Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(PREFERENCE_FRAGMENT_TAG) != null) {
            transaction.addToBackStack(null)
                    .replace(R.id.leanback_pref_stub_settings_container, fragment, PREFERENCE_FRAGMENT_TAG);
        } else {
            transaction.add(R.id.leanback_pref_stub_settings_container, fragment, PREFERENCE_FRAGMENT_TAG);
        }
        transaction.commit();
    }
}
