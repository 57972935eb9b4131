/*
 * Base class for phone activities. It applies the font-size theme before the toolbar activity
 * builds its screen, and it supplies the click handlers that menu items call to open the TV guide,
 * the VOD browser, the app menu or the login screen. Guide and VOD launches use reorder-to-front,
 * so an existing instance of that screen is brought forward. App-menu launches carry the id of the
 * menu item to preselect. Subclasses can override any handler, as the app menu activity does to
 * swap its own content in place.
 */
package org.garrivel.android.tvlab.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.activity.ToolbarActivity;
import org.garrivel.android.tvlab.login.LoginImplActivity;
import org.garrivel.android.tvlab.mobile.appmenu.AppMenuPhoneActivity;
import org.garrivel.android.tvlab.mobile.tv.TvGuidePhoneMainActivity;
import org.garrivel.android.tvlab.mobile.vod.browser.VodPhoneActivity;

/**
 * Base static layout activity for phone
 */
public abstract class PhoneBaseActivity extends ToolbarActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because a theme applied after the views are
        // inflated does not restyle them.
        setTheme( Utils.getFontSizeTheme(this));
        super.onCreate(savedInstanceState);
    }

    public void onOpenTvGuideAction(MenuItem item) {
        Intent intent = new Intent(this, TvGuidePhoneMainActivity.class);
        // If a guide activity already exists in the task, this brings it to the top instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void onOpenVodActionMain(MenuItem item) {
        Intent intent = new Intent(this, VodPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * This starts the same activity with the same flag as the main VOD action and adds no extra,
     * so both arrive identically.
     */
    public void onOpenVodActionExtra(MenuItem item) {
        Intent intent = new Intent(this, VodPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    public void onOpenSettingsAction(MenuItem item) {
        openAppMenuActivity(R.id.tv_guide_menu_action_open_settings);
    }

    public void onSelectBroadcastServerAction(MenuItem item) {
        openAppMenuActivity(R.id.tv_guide_menu_action_select_broadcast_server);
    }

    public void onOpenInfoAction(MenuItem item) {
        openAppMenuActivity(R.id.tv_guide_menu_action_open_info);
    }

    public void onOpenHelpAction(MenuItem item) {
        // Help preselects the same menu id as the info action.
        openAppMenuActivity(R.id. tv_guide_menu_action_open_info);
    }

    public void onExitAppAction(MenuItem item) {
        Intent intentLogin = new Intent(this, LoginImplActivity.class);
        // setFlags replaces any flags already set. SINGLE_TOP hands the intent to a login activity
        // that is already on top instead of creating a new one.
        intentLogin.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentLogin.putExtra(LoginImplActivity.INTENT_EXTRA_RESET_LOGIN, true);
        startActivity(intentLogin);
        // This activity is closed so that back from login does not return to it.
        finish();
    }

    /**
     * The menu item id travels as an extra. AppMenuPhoneActivity reads it in onCreate and onResume
     * and falls back to the settings item when it is missing.
     */
    private void openAppMenuActivity(int initialMenuSelection) {
        Intent intent = new Intent(this, AppMenuPhoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(AppMenuPhoneActivity.INTENT_EXTRA_INITIAL_MENU_SELECTION,
                initialMenuSelection);
        startActivity(intent);
    }
}
