/*
 * Starts the TV settings and info activities under Robolectric with the television resource
 * qualifier, logging in before each test. Each test builds its activity and drains the main looper
 * so that posted fragment transactions run. It then looks up the fragment on screen. The settings
 * test opens the font size list dialog with a click, and the info test compares the date summary
 * with today's date.
 */
package org.garrivel.android.tvlab.appmenuleanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import org.garrivel.android.tvlab.TestSupport;
import org.garrivel.android.tvlab.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.util.Locale;

/**
 * The TV settings and info screens, built on the leanback-preference stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class LeanbackSettingsScreensTest {

    /**
     * JUnit sets up and tears down this rule around every test.
     */
    @Rule
    public final TestSupport server = new TestSupport();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so both screens start from a logged-in state.
        TestSupport.login("100200300", "1234");
    }

    @Test
    public void settingsScreenShowsTheGeneralPreferencesAndOpensAChoiceDialog() {
        LeanbackSettingsActivity activity = Robolectric.buildActivity(LeanbackSettingsActivity.class).setup().get();
        // Idling the main looper runs the fragment transactions posted while the activity started;
        // without it the lookups below find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        LeanbackSettingsFragment settings = (LeanbackSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.leanback_settings_container);
        // The preference screen lives in the child fragment manager of the settings fragment, in
        // its own container.
        Fragment shown = settings.getChildFragmentManager().findFragmentById(R.id.leanback_pref_stub_settings_container);
        assertTrue(shown instanceof PreferenceFragmentCompat);

        String fontSizeKey = activity.getString(R.string.pref_key_font_size);
        ListPreference fontSize = settings.findPreference(fontSizeKey);
        assertNotNull(fontSize);
        // The click posts the dialog fragment, so the looper is idled again before the tag lookup.
        fontSize.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // PreferenceFragmentCompat adds its preference dialogs under this tag.
        Fragment dialog = settings.getChildFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertTrue(dialog instanceof ListPreferenceDialogFragmentCompat);
        assertTrue(((ListPreferenceDialogFragmentCompat) dialog).getDialog().isShowing());
    }

    @Test
    public void infoScreenShowsTodaysDate() {
        LeanbackInfoActivity activity = Robolectric.buildActivity(LeanbackInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The info screen is looked up through the platform fragment manager, not the support one.
        LeanbackInfoActivity.InfoPreferenceFragment info = (LeanbackInfoActivity.InfoPreferenceFragment)
                activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The expected summary is the current time formatted with the medium date style in
        // English.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("en")).format(System.currentTimeMillis()),
                info.findPreference(activity.getString(R.string.pref_key_now_date)).getSummary().toString());
    }
}
