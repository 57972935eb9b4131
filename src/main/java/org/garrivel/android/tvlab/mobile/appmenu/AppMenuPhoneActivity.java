/*
 * Phone app-menu screen that shows a settings, broadcast-server or account-info fragment in a
 * single content container, chosen from a drawer menu. The item to show arrives as an intent
 * extra, and onCreate fires that drawer action. Each handler writes its own item id back into the
 * activity's intent and replaces the fragment. onResume re-reads that extra to highlight the
 * drawer item, so the highlight follows the last page opened. The help action is disabled here.
 */
package org.garrivel.android.tvlab.mobile.appmenu;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AccountInfoFragment;
import org.garrivel.android.tvlab.mobile.PhoneBaseActivity;
import org.garrivel.android.tvlab.settings.GeneralSettingsFragment;
import org.garrivel.android.tvlab.settings.ServerPreferenceFragment;

/**
 * App menu
 */
public class AppMenuPhoneActivity extends PhoneBaseActivity {
    static {
        // This runs once when the class loads, before any instance exists, so AppCompat can load
        // vector drawables from resources for this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public static final String INTENT_EXTRA_INITIAL_MENU_SELECTION =
            "INTENT_EXTRA_INITIAL_MENU_SELECTION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the settings page is opened.
        int initialSelectionId = getIntent().getIntExtra(INTENT_EXTRA_INITIAL_MENU_SELECTION,
                R.id.tv_guide_menu_action_open_settings);
        // force initial menu selection
        mDrawerMenu.performIdentifierAction(initialSelectionId, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int initialSelectionId = getIntent().getIntExtra(INTENT_EXTRA_INITIAL_MENU_SELECTION,
                R.id.tv_guide_menu_action_open_settings);
        // This reads the id last stored by a handler below, not only the one from the launching
        // intent. After switching to the server page and pausing, that page's item is highlighted
        // again.
        mDrawer.setSelection(initialSelectionId, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appmenu_phone_activity;
    }

    @Override
    public void onOpenSettingsAction(MenuItem item) {
        // The id is saved in this activity's own intent so that onResume restores the drawer
        // highlight to this page.
        getIntent().putExtra(INTENT_EXTRA_INITIAL_MENU_SELECTION, item.getItemId());
        GeneralSettingsFragment fragment = new GeneralSettingsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.app_menu_phone_activity_content, fragment)
                .commit();
        fragment.onFocusSent();
    }

    @Override
    public void onSelectBroadcastServerAction(MenuItem item) {
        // This follows the same steps as the settings handler, and only the fragment type differs.
        getIntent().putExtra(INTENT_EXTRA_INITIAL_MENU_SELECTION, item.getItemId());
        ServerPreferenceFragment fragment = new ServerPreferenceFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.app_menu_phone_activity_content, fragment)
                .commit();
        fragment.onFocusSent();
    }

    @Override
    public void onOpenInfoAction(MenuItem item) {
        getIntent().putExtra(INTENT_EXTRA_INITIAL_MENU_SELECTION, item.getItemId());
        AccountInfoFragment fragment = new AccountInfoFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.app_menu_phone_activity_content, fragment)
                .commit();
        fragment.onFocusSent();
    }

    /**
     * Overridden with an empty body so that, on this screen, help does not relaunch the app menu
     * as the base class would.
     */
    @Override
    public void onOpenHelpAction(MenuItem item) {
        // do nothing
    }
}
