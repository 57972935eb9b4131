/*
 * Exercises start-up end to end under Robolectric: the manifest's launcher activity is started,
 * its redirect to LoginImplActivity is followed, and the login form is filled and submitted. Each
 * test then inspects either the next started activity or the latest dialog's message, and login()
 * waits for whichever appears first. The language choice and remembered-login state persist
 * through Hawk and the default Locale. The expiry check is a static BusinessRule flag, which
 * tearDown resets after every test.
 */
package org.garrivel.android.tvlab.login;

import static org.garrivel.android.tvlab.TestSupport.dialogMessage;
import static org.garrivel.android.tvlab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.orhanobut.hawk.Hawk;

import java.time.Duration;
import java.util.Locale;

import org.garrivel.android.tvlab.TestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.mobile.tv.TvGuidePhoneMainActivity;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program as it starts: the manifest's launcher, the login form, and a login against the
 * local server of stubs/ (main account 100200300 / 1234; 100200302 has an expired packet).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    /**
     * Applied around every test; the logins below expect the accounts of the stub server it
     * supplies.
     */
    @Rule
    public final TestSupport server = new TestSupport();

    @After
    public void tearDown() {
        // Reset after each test because the flag is static state shared across the run; only the
        // expiry test sets it.
        BusinessRule.CHECK_IF_SUBSCRIPTION_EXPIRED.set(false);
    }

    /** Starts the manifest's MAIN/LAUNCHER activity and follows it to the activity it opens. */
    private LoginImplActivity startFromLauncher() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Resolved through the package manager, so the test follows whatever MAIN/LAUNCHER entry
        // the manifest declares rather than a named class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("manifest has a launcher", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity first = start(Robolectric.buildActivity(launcher, launch));
        // getNextStartedActivity removes and returns the first recorded start, so this is the
        // launcher's first forward, which must be to the login activity.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertTrue(first.isFinishing());
        assertEquals(LoginImplActivity.class.getName(), next.getComponent().getClassName());
        // Started with the launcher's intent, so any extras it carried reach the login activity.
        return start(Robolectric.buildActivity(LoginImplActivity.class, next));
    }

    /** Like the system: an activity that finishes in onCreate is not started or resumed. */
    private static <T extends Activity> T start(ActivityController<T> controller) {
        controller.create();
        // A remembered login makes LoginImplActivity forward and finish inside onCreate; starting
        // or resuming it afterwards would run lifecycle steps the system skips.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private Intent login(LoginImplActivity activity, String login, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_login)).setText(login);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        // A one-element array, because the lambda can only assign through an effectively final
        // reference.
        Intent[] started = new Intent[1];
        // Stops at whichever comes first, a started activity on success or a dialog on failure;
        // the result is null when only a dialog appeared.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || dialogMessage() != null);
        return started[0];
    }

    @Test
    public void launcherOpensLoginFormAndMainAccountOpensPhoneTvScreen() throws Exception {
        LoginImplActivity activity = startFromLauncher();
        assertTrue(activity.findViewById(R.id.edit_login).isShown());
        assertTrue(activity.findViewById(R.id.button_login).isShown());

        Intent next = login(activity, "100200300", "1234");
        // The dialog text serves as the failure message, so an unexpected dialog is shown in the
        // report.
        assertNotNull(dialogMessage(), next);
        assertEquals(TvGuidePhoneMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "television")
    public void mainAccountOpensTvGuideOnTv() throws Exception {
        // The television qualifier makes the same login land on TvGuideActivity instead of the
        // phone screen.
        Intent next = login(startFromLauncher(), "100200300", "1234");
        assertNotNull(dialogMessage(), next);
        assertEquals(TvGuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirMessages() throws Exception {
        LoginImplActivity activity = startFromLauncher();
        // An empty password yields no started activity and the app's string resource in the
        // dialog.
        assertNull(login(activity, "100200300", ""));
        assertEquals(activity.getString(R.string.error_message_empty_login_or_password), dialogMessage());
        // Dismissed so it is no longer open during the second attempt.
        ShadowDialog.getLatestDialog().dismiss();

        assertNull(login(activity, "100200300", "wrong"));
        // Compared as a literal, not through a resource.
        assertEquals("Wrong login or password", dialogMessage());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void expiredPacketStaysOnLoginWithExpiryMessage() throws Exception {
        // The project's switch of the expiry check; the check itself is the login's own.
        BusinessRule.CHECK_IF_SUBSCRIPTION_EXPIRED.set(true);
        LoginImplActivity activity = startFromLauncher();
        // Null because the activity stays on the form; the expiry notice arrives as a dialog.
        assertNull(login(activity, "100200302", "3333"));
        String message = dialogMessage();
        assertTrue(message, message.startsWith("Your subscription has expired."));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void rememberedLoginSkipsTheForm() throws Exception {
        LoginImplActivity activity = startFromLauncher();
        ((android.widget.CheckBox) activity.findViewById(R.id.checkbox_remember)).setChecked(true);
        assertNotNull(login(activity, "100200300", "1234"));

        LoginImplActivity again = startFromLauncher();
        // On the second launch the login activity forwards from onCreate, straight to the phone
        // screen.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(TvGuidePhoneMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        // start() never took it past onCreate, so the form layout was never set and the field is
        // absent.
        assertNull(again.findViewById(R.id.edit_login));
    }

    @Test
    public void rememberedLoginWhoseServerLanguageDiffersOpensOneMainScreen() throws Exception {
        LoginImplActivity activity = startFromLauncher();
        ((android.widget.CheckBox) activity.findViewById(R.id.checkbox_remember)).setChecked(true);
        // 100200301's language on the server is Russian; the form's English is sent to it.
        Intent next = login(activity, "100200301", "2222");
        assertEquals(TvGuidePhoneMainActivity.class.getName(), next.getComponent().getClassName());
        // Polls for about three seconds, advancing the looper's fake clock and real time together,
        // so a second start arriving late from either source is still caught.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            assertNull("a second main screen", shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void firstLoginOnTheRussianFormStaysInRussian() throws Exception {
        // Nothing stored yet: the form comes up in Russian, and 100200301's server language is
        // Russian too.
        Hawk.delete("language");
        LoginImplActivity activity = startFromLauncher();
        // Read through the activity, so it reflects the locale of the configuration the form was
        // built with.
        assertEquals("Войти", activity.getString(R.string.login_button));
        assertNotNull(dialogMessage(), login(activity, "100200301", "2222"));
        // After the login the process default locale is still Russian.
        assertEquals("ru", Locale.getDefault().getLanguage());
    }

    @Test
    public void russianChoiceIsStoredAndShowsTheFormInRussian() throws Exception {
        LoginImplActivity activity = startFromLauncher();
        activity.findViewById(R.id.language_russian).performClick();
        // Runs the work posted by the click, so the choice is stored and the resources are
        // reloaded before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ru", Hawk.get("language"));
        assertEquals("Войти", activity.getString(R.string.login_button));
    }
}
