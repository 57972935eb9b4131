/*
 * Checks the settings and information panes on the TV box and on the phone; setUp logs in the main
 * account before each test. A pane is reached by building its activity with setup(), idling the
 * main looper, and finding the fragment in its container. Changes are made by calling a
 * preference's change listener, as the UI would. Their effects are read back from Hawk, EventBus
 * sticky events, toasts and the data source in App.getComponent(). tearDown clears sticky events
 * so that one test's LocaleChangedEvent is not seen by another.
 */
package org.garrivel.android.tvlab.settings;

import static org.garrivel.android.tvlab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.TestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenuleanback.LeanbackInfoActivity;
import org.garrivel.android.tvlab.appmenuleanback.LeanbackSettingsActivity;
import org.garrivel.android.tvlab.appmenuleanback.LeanbackSettingsFragment;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.mobile.appmenu.AppMenuPhoneActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings and information screens of the TV box and the phone, after a login on the local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestSupport server = new TestSupport();

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in, which the panes need in order to show account data.
        TestSupport.login("100200300", "1234");
    }

    @After
    public void tearDown() {
        // EventBus.getDefault() is process-wide, so sticky events would otherwise outlive the
        // test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    @Config(qualifiers = "television")
    public void tvInfoShowsAccountAndLanguageChangeIsSavedAndAnnounced() throws Exception {
        // setup() runs create, start, postCreate, resume and visible; idling afterwards runs the
        // work they posted.
        LeanbackInfoActivity info = Robolectric.buildActivity(LeanbackInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The info pane sits in the platform FragmentManager at android.R.id.content, while the
        // settings below use the support manager and their own container.
        PreferenceFragment infoPane = (PreferenceFragment) info.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("100200300", infoPane.findPreference(info.getString(R.string.pref_key_login_name)).getSummary());

        LeanbackSettingsActivity settings = Robolectric.buildActivity(LeanbackSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LeanbackSettingsFragment pane = (LeanbackSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.leanback_settings_container);
        ListPreference language = pane.findPreference(settings.getString(R.string.pref_key_app_language));
        // Waits for the list's entries to be set before making a choice.
        waitFor(() -> language.getEntries() != null);
        // Runs the change listener with "ru" as the new value, as choosing it in the dialog would.
        language.callChangeListener("ru");
        waitFor(() -> "ru".equals(Hawk.get("language")));
        assertEquals("ru", Hawk.get("language"));
        // Sticky, so the guides stopped under the settings screen recreate when they return.
        assertNotNull(EventBus.getDefault().getStickyEvent(LocaleChangedEvent.class));
    }

    @Test
    public void phoneSettingsShowFontSizeAndParentCodeDialog() throws Exception {
        AppMenuPhoneActivity menu = Robolectric.buildActivity(AppMenuPhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pane = menu.getSupportFragmentManager().findFragmentById(R.id.app_menu_phone_activity_content);
        assertTrue(String.valueOf(pane), pane instanceof GeneralSettingsFragment);
        GeneralSettingsFragment settings = (GeneralSettingsFragment) pane;
        // The summary holds the entry text of the current value, here Small.
        assertEquals("Small", settings.findPreference(menu.getString(R.string.pref_key_font_size)).getSummary());

        Preference parentCode = settings.findPreference(menu.getString(R.string.pref_key_parental_code));
        parentCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // androidx.preference shows preference dialogs as fragments under this fixed tag in the
        // parent fragment manager.
        ParentCodePreference.ParentCodeDialogFragment dialog = (ParentCodePreference.ParentCodeDialogFragment)
                settings.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertNotNull(dialog);
        // The confirmation field's presence shows that the custom dialog layout was inflated.
        assertNotNull((EditText) dialog.getDialog().findViewById(R.id.newCodeConfirmEdit));
    }

    @Test
    public void chosenDeviceModelIsReadBackAfterANewLogin() throws Exception {
        AppMenuPhoneActivity menu = Robolectric.buildActivity(AppMenuPhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GeneralSettingsFragment settings = (GeneralSettingsFragment)
                menu.getSupportFragmentManager().findFragmentById(R.id.app_menu_phone_activity_content);
        ListPreference model = settings.findPreference(menu.getString(R.string.pref_key_remote_control_category_model));
        assertEquals("Auto", model.getSummary());
        // Value "1" is the entry shown as TV box; the summary changes only after the listener's
        // work completes, hence the wait.
        model.callChangeListener("1");
        // waitFor returns whether its condition became true, so the assertion fails if it never
        // does.
        assertTrue(waitFor(() -> "TV box".contentEquals(model.getSummary())));

        // A new login and a new activity, so the expected TV box has to come from the stored
        // choice rather than from the first screen.
        TestSupport.login("100200300", "1234");
        AppMenuPhoneActivity again = Robolectric.buildActivity(AppMenuPhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GeneralSettingsFragment shown = (GeneralSettingsFragment)
                again.getSupportFragmentManager().findFragmentById(R.id.app_menu_phone_activity_content);
        assertEquals("TV box", shown.findPreference(again.getString(R.string.pref_key_remote_control_category_model))
                .getSummary());
    }

    @Test
    public void parentCodeChangeRefusesAWrongOldCodeAndTakesTheRightOne() throws Exception {
        AppMenuPhoneActivity menu = Robolectric.buildActivity(AppMenuPhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GeneralSettingsFragment settings = (GeneralSettingsFragment)
                menu.getSupportFragmentManager().findFragmentById(R.id.app_menu_phone_activity_content);
        // The main account's code is 0000: a wrong old code is refused with the server's message,
        // the right one changes the code, so the same old code is refused next time.
        String[] oldCodes = {"9999", "0000", "0000"};
        // Trace: 9999 is wrong, so a toast appears; 0000 changes the code to 4321 with no toast;
        // 0000 is then wrong, so a toast appears again.
        boolean[] refused = {true, false, true};
        for (int i = 0; i < oldCodes.length; i++) {
            settings.findPreference(menu.getString(R.string.pref_key_parental_code)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ((ParentCodePreference.ParentCodeDialogFragment) settings
                    .getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
            ((EditText) dialog.findViewById(R.id.oldCodeEdit)).setText(oldCodes[i]);
            ((EditText) dialog.findViewById(R.id.newCodeEdit)).setText("4321");
            ((EditText) dialog.findViewById(R.id.newCodeConfirmEdit)).setText("4321");
            // Reset so that each attempt sees only its own toast.
            ShadowToast.reset();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Success shows no toast, so the wait is capped at one second of real time.
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> ShadowToast.getLatestToast() != null || System.currentTimeMillis() > end);
            assertEquals("attempt " + i, refused[i], ShadowToast.getLatestToast() != null);
        }
        // The latest toast comes from the third attempt.
        assertEquals("Wrong protection code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverChoiceAnsweredAfterLeavingThePaneIsKeptWithoutACrash() throws Exception {
        AppMenuPhoneActivity menu = Robolectric.buildActivity(AppMenuPhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem serverItem = new RoboMenuItem(R.id.tv_guide_menu_action_select_broadcast_server);
        MenuItem settingsItem = new RoboMenuItem(R.id.tv_guide_menu_action_open_settings);
        // The server refuses an address outside its list and takes the reserve one; each answer
        // arrives after the user has gone on to the general settings. A crash in an Rx callback
        // reaches the main thread's handler.
        Throwable[] crash = new Throwable[1];
        // Set on the test thread, which also runs the main looper, so an exception thrown from a
        // posted callback is stored in crash[0].
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            for (String ip : new String[]{"10.0.0.9", "10.0.0.2"}) {
                // Each round reopens the server pane, picks the address, then leaves at once for
                // the general settings.
                menu.onSelectBroadcastServerAction(serverItem);
                shadowOf(Looper.getMainLooper()).idle();
                ServerPreferenceFragment pane = (ServerPreferenceFragment)
                        menu.getSupportFragmentManager().findFragmentById(R.id.app_menu_phone_activity_content);
                ListPreference server = pane.findPreference(menu.getString(R.string.pref_key_streaming_server));
                // Waits until the server list has loaded, which the title naming the main server
                // shows.
                assertTrue(waitFor(() -> server.getTitle().toString().contains("Main server")));
                server.callChangeListener(ip);
                menu.onOpenSettingsAction(settingsItem);
                // Completes the switch to general settings before the answer can arrive.
                menu.getSupportFragmentManager().executePendingTransactions();
                long end = System.currentTimeMillis() + 1000;
                // One second of real time lets the server's answer come back after the pane is
                // gone.
                waitFor(() -> System.currentTimeMillis() > end);
            }
        } finally {
            // Cleared in finally so that later tests on this thread are not affected.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(null, crash[0]);
        // Only the second address was accepted, so it is the selected server.
        assertEquals("10.0.0.2", App.getComponent().getTvDataSource().getSystemSettings()
                .getStreamServersSet().getSelectedServer().getId());
    }
}
