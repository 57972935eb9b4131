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

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.stubs.server.LocalServer;
import org.junit.After;
import org.junit.Before;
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

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        System.setProperty(RetrofitServiceBuilder.PROPERTY_SERVER, server.getUrl());
        Hawk.put("language", "en");
        boolean[] done = new boolean[1];
        App.getComponent().getTvDataSource().login("100200300", "1234", () -> done[0] = true,
                e -> { throw new AssertionError(e); });
        for (int i = 0; i < 3000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    @After
    public void tearDown() {
        System.clearProperty(RetrofitServiceBuilder.PROPERTY_SERVER);
        server.stop();
    }

    @Test
    public void settingsScreenShowsTheGeneralPreferencesAndOpensAChoiceDialog() {
        LeanbackSettingsActivity activity = Robolectric.buildActivity(LeanbackSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LeanbackSettingsFragment settings = (LeanbackSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.leanback_settings_container);
        Fragment shown = settings.getChildFragmentManager().findFragmentById(R.id.leanback_pref_stub_settings_container);
        assertTrue(shown instanceof PreferenceFragmentCompat);

        String fontSizeKey = activity.getString(R.string.pref_key_font_size);
        ListPreference fontSize = settings.findPreference(fontSizeKey);
        assertNotNull(fontSize);
        fontSize.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = settings.getChildFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertTrue(dialog instanceof ListPreferenceDialogFragmentCompat);
        assertTrue(((ListPreferenceDialogFragmentCompat) dialog).getDialog().isShowing());
    }

    @Test
    public void infoScreenShowsTodaysDate() {
        LeanbackInfoActivity activity = Robolectric.buildActivity(LeanbackInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LeanbackInfoActivity.InfoPreferenceFragment info = (LeanbackInfoActivity.InfoPreferenceFragment)
                activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("en")).format(System.currentTimeMillis()),
                info.findPreference(activity.getString(R.string.pref_key_now_date)).getSummary().toString());
    }
}
