/*
 * Drives the TV app menu activity and the trial screen through Robolectric against the local stub
 * server set up by the TestSupport rule. Menu tests log in first, open the menu from the app menu
 * intent with a source extra, click views and run the main looper so posted work lands before the
 * assertions. They check the badges shown, the account pane and its API address change, the
 * activity each menu item starts, the focus highlight's position and drawing order, and the trial
 * form's validation and server refusal.
 */
package org.garrivel.android.tvlab.appmenu;

import static org.garrivel.android.tvlab.TestSupport.dialogMessage;
import static org.garrivel.android.tvlab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.TestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenuleanback.LeanbackSettingsActivity;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.subscription.TrialSubscriptionActivity;
import org.garrivel.android.tvlab.vod.guide.VodGuideActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The TV app menu ("App Menu Intent") and the free-trial screen, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class AppMenuTest {

    @Rule
    public final TestSupport server = new TestSupport();

    /**
     * Builds the menu from the component's app menu intent with the given source value and brings
     * it to resumed; idling the looper afterwards lets posted UI work finish before callers read
     * views.
     */
    private TelecolaAppMenuActivity openMenu(int source) {
        Intent intent = App.getComponent().getAppMenuIntent().putExtra("INTENT_EXTRA_SOURCE", source);
        TelecolaAppMenuActivity menu = Robolectric.buildActivity(TelecolaAppMenuActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void menuShowsAccountPaneAndChangesApiAddress() throws Exception {
        // Logs in first; the account pane checked below must show this same login.
        TestSupport.login("100200300", "1234");
        TelecolaAppMenuActivity menu = openMenu(1001);
        // Opened with source 1001, the menu must show the tv badge and hide the other provider's
        // badge.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.app_menu_top_item_telecola_tv_badge).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.app_menu_top_item_megogo_badge).getVisibility());

        menu.findViewById(R.id.app_menu_item_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100200300", ((TextView) menu.findViewById(R.id.account_info_login)).getText().toString());

        menu.findViewById(R.id.account_info_api_uri_change_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String address = "https://api.tvservice.example/moved/";
        ((EditText) dialog.findViewById(R.id.app_menu_api_address_input)).setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new address must be both stored under the REST API key and shown in the account
        // pane.
        assertEquals(address, Hawk.get(TvDataContract.STORE_KEY_REST_API_SERVICE_URL));
        assertEquals(address, ((TextView) menu.findViewById(R.id.account_info_api_uri_text)).getText().toString());
        // The rebuilt service asks the new address, where the server has no login: it fails now.
        Throwable[] failure = new Throwable[1];
        // Success is ignored; the test waits only for the failure callback, and the assertion
        // after waitFor fails if none came within its 30 s limit.
        App.getComponent().getTvDataSource().login("100200300", "1234", () -> { }, e -> failure[0] = e);
        waitFor(() -> failure[0] != null);
        assertTrue(failure[0] != null);
    }

    @Test
    public void menuItemsLeadToSettingsVodAndBackToTv() throws Exception {
        TestSupport.login("100200300", "1234");
        TelecolaAppMenuActivity menu = openMenu(1001);
        menu.findViewById(R.id.app_menu_item_settings).performClick();
        assertEquals(LeanbackSettingsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Choosing the other provider must start the VOD guide, switch the VOD data context to
        // ordinal 1 and finish the menu.
        menu.findViewById(R.id.app_menu_top_item_megogo).performClick();
        Intent vod = shadowOf(menu).getNextStartedActivity();
        assertEquals(VodGuideActivity.class.getName(), vod.getComponent().getClassName());
        assertEquals(1, App.getComponent().getDataSourceProviderVod().getDataContextOrdinal());
        assertTrue(menu.isFinishing());

        // A fresh menu is opened because the first one is already finishing.
        TelecolaAppMenuActivity again = openMenu(1001);
        again.findViewById(R.id.app_menu_top_item_telecola_tv).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void highlightFollowsTheFocusedItemOverTheItems() throws Exception {
        TestSupport.login("100200300", "1234");
        TelecolaAppMenuActivity menu = openMenu(1001);
        View highlight = menu.findViewById(R.id.app_menu_top_item_highlight);
        View megogo = menu.findViewById(R.id.app_menu_top_item_megogo);
        // After focus moves and the looper runs, the highlight must be visible and sit at the
        // focused item's x within half a pixel.
        megogo.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, highlight.getVisibility());
        // A positive x shows the item was laid out away from the row's start, so the x comparison
        // is not two zeros matching.
        assertTrue(megogo.getX() > 0);
        assertEquals(megogo.getX(), highlight.getX(), 0.5f);
        // Drawn after the row of items, over their backgrounds.
        ViewGroup row = (ViewGroup) highlight.getParent();
        assertEquals(row.getChildCount() - 1, row.indexOfChild(highlight));
    }

    @Test
    public void trialRequestShowsTheRefusal() throws Exception {
        TrialSubscriptionActivity trial = Robolectric.buildActivity(TrialSubscriptionActivity.class).setup().get();
        // Submitting the empty form must set the empty-field error on the phone field.
        trial.findViewById(R.id.trial_subscription_submit).performClick();
        assertEquals(trial.getString(R.string.error_message_empty_trial_field),
                ((EditText) trial.findViewById(R.id.trial_subscription_phone)).getError().toString());

        ((EditText) trial.findViewById(R.id.trial_subscription_phone)).setText("+1 555 0199");
        ((EditText) trial.findViewById(R.id.trial_subscription_email)).setText("viewer@tvlab.test");
        trial.findViewById(R.id.trial_subscription_submit).performClick();
        // The refusal comes back from the server asynchronously, so the test waits for a shown
        // dialog before comparing its message with the server's text.
        waitFor(() -> dialogMessage() != null);
        assertEquals("Free trials are not available; please buy a subscription", dialogMessage());
    }
}
