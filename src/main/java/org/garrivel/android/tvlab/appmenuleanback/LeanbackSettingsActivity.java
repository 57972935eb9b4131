/*
 * Sets the font-size theme, shows the settings layout and, on a fresh start only, puts
 * LeanbackSettingsFragment in its container.
 */
package org.garrivel.android.tvlab.appmenuleanback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;

/**
 * Hosts the TV settings (LeanbackSettingsFragment).
 */
public class LeanbackSettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the layout inflated afterwards takes the chosen font size.
        setTheme(Utils.getFontSizeTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leanback_settings_activity);
        // After recreation the fragment manager restores the settings fragment itself, and adding
        // another would replace its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.leanback_settings_container, new LeanbackSettingsFragment())
                    .commit();
        }
    }
}
