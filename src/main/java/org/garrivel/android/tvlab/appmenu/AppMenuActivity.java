/*
 * Hosts the app menu. onCreate applies the font-size theme and injects the guide context, the main
 * data source and the VOD source provider. It then sets the layout from getLayoutId() and, on a
 * fresh start, puts the leanback menu in the pane container. Panes and subclasses call the
 * protected open methods: the guide ones start the TV or VOD guide with reorder-to-front and close
 * this activity, the account one stacks a pane, and the settings one starts an activity. The
 * INTENT_EXTRA_SOURCE extra tells which guide opened the menu, so going back to that same guide
 * only finishes.
 */
package org.garrivel.android.tvlab.appmenu;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.hawk.Hawk;

import javax.inject.Inject;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenuleanback.AppMenuLeanbackFragment;
import org.garrivel.android.tvlab.appmenuleanback.LeanbackSettingsActivity;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.vod.guide.VodGuideActivity;

/**
 * The TV app menu: a pane area that starts with the leanback menu cards, hosts the account pane,
 * and leads to the TV guide, the two VOD providers and the settings.
 */
public class AppMenuActivity extends AppCompatActivity
        implements AccountInfoFragment.Listener, AppMenuLeanbackFragment.ViewProvider {

    public static final String INTENT_EXTRA_SOURCE = AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE;

    @Inject
    TvGuideContext mGuideContext;

    @Inject
    TvDataContract mMainDataSource;

    @Inject
    VodDataSourceProvider vodDataSourceProvider;

    private ProgressModalView mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so every view created afterwards uses the chosen
        // font size.
        setTheme(Utils.getFontSizeTheme(this));
        super.onCreate(savedInstanceState);
        // Injects the fields declared here; a subclass injects its own fields by its own overload.
        App.getComponent().inject(this);
        // The layout from getLayoutId() must contain the pane container that showPane uses. The
        // progress view may be missing, so each use of it checks for null.
        setContentView(getLayoutId());
        mProgressView = findViewById(R.id.app_menu_progress);
        // After recreation the fragment manager restores the current pane itself, and adding the
        // menu again would replace it.
        if (savedInstanceState == null) {
            showPane(new AppMenuLeanbackFragment(), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress indicator shown before leaving for a guide does not outlast the menu.
        if (mProgressView != null) {
            mProgressView.dismiss();
        }
    }

    protected int getLayoutId() {
        return R.layout.app_menu_activity;
    }

    /**
     * Shows a pane in the pane area and, if it is an AppMenuPane, sends it the focus.
     */
    protected void showPane(Fragment pane, boolean addToBackStack) {
        // replace removes the pane now in the container. With the back stack, the Back key brings
        // that pane back. The first menu pane is not stacked, so Back from it leaves the activity.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.app_menu_pane_container, pane);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        if (pane instanceof AppMenuPane) {
            ((AppMenuPane) pane).onFocusSent();
        }
    }

    @Override
    public ProgressModalView getProgressIndicator() {
        return mProgressView;
    }

    protected int getSource() {
        // Without the extra, the menu behaves as if the TV guide opened it.
        return getIntent().getIntExtra(INTENT_EXTRA_SOURCE, AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE_TV_GUIDE);
    }

    /**
     * Returns to the TV guide; coming from it, the menu only closes.
     */
    protected void openTvGuide() {
        // If the TV guide opened the menu, it is still underneath and finish() alone returns to
        // it. Otherwise REORDER_TO_FRONT brings an existing guide forward instead of stacking a
        // new one.
        if (getSource() != AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE_TV_GUIDE) {
            if (mProgressView != null) {
                mProgressView.show();
            }
            // The TV guide starts the player at once if a program was playing.
            if (mGuideContext.getCurrentPlaybackProgram() != null) {
                mGuideContext.setIsPlayingTvProgram(true);
            }
            Intent intent = new Intent(this, TvGuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Opens the VOD guide of provider 0 (main) or 1 (extra), switching its data context if needed.
     * Without the subscription a message is shown and the menu stays open.
     */
    protected void openVodGuide(int context) {
        // When this returns false, checkServiceAvailable has already shown the subscription
        // dialog.
        if (!checkServiceAvailable(context)) {
            return;
        }
        // The VOD guide that opened the menu already shows this provider, so the menu only closes.
        // For example, source VOD with active ordinal 1 and context 1 just finishes.
        if (getSource() == AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE_VOD
                && vodDataSourceProvider.getDataContextOrdinal() == context) {
            finish();
            return;
        }
        // Switched before the guide starts, so the provider already serves the chosen source. The
        // result is false when context is already active, for example ordinal 0 with context 0
        // coming from the TV guide.
        boolean switchDataContext = vodDataSourceProvider.switchDataContext(context);
        if (mProgressView != null) {
            mProgressView.show();
        }
        mGuideContext.setIsPlayingVodMovie(false);
        Intent intent = new Intent(this, VodGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The extra is added only on a real switch, telling the reordered guide that its data
        // source changed.
        if (switchDataContext) {
            intent.putExtra(VodGuideActivity.INTENT_EXTRA_SWITCH_DATA_CONTEXT, true);
        }
        startActivity(intent);
        finish();
    }

    protected boolean checkServiceAvailable(int context) {
        // Context 0 needs the VOD subscription and any other value needs the extra VOD one. For
        // example, context 1 requires EXTRA_VOD.
        UserService.Subscription required = context == 0
                ? UserService.Subscription.VOD
                : UserService.Subscription.EXTRA_VOD;
        if (mMainDataSource.getUserSettings().getSubscriptions().contains(required)) {
            return true;
        }
        // With the subscription missing, only an informational dialog with OK is shown, and its
        // message matches the provider that was asked for.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(context == 0
                        ? R.string.message_subscribe_to_vod_service
                        : R.string.message_subscribe_to_extra_vod_service)
                .setPositiveButton(R.string.button_label_ok, null)
                .show();
        return false;
    }

    protected void openAccount() {
        // The account pane goes on the back stack, so Back returns to the pane shown before it.
        showPane(new AccountInfoFragment(), true);
    }

    protected void openSettings() {
        startActivity(new Intent(this, LeanbackSettingsActivity.class));
    }

    /**
     * Asks for the address of the API service, stores it and rebuilds the services on it.
     */
    @Override
    public void onChangeApiClicked() {
        // The field is prefilled with the stored address, or left empty when none has been stored.
        final EditText input = new EditText(this);
        input.setId(R.id.app_menu_api_address_input);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setSingleLine(true);
        input.setText(Hawk.get(TvDataContract.STORE_KEY_REST_API_SERVICE_URL, ""));
        // OK hands the trimmed text to changeApiAddress. Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_change_api_address)
                .setView(input)
                .setPositiveButton(R.string.dialog_button_ok,
                        (dialog, which) -> changeApiAddress(input.getText().toString().trim()))
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();
    }

    protected void changeApiAddress(String url) {
        // An empty entry, including one made only of spaces that the dialog trimmed away, leaves
        // the stored address and all data sources untouched.
        if (url.isEmpty()) {
            return;
        }
        // Stored before the resets below. Then the main source and the two VOD sources from the
        // component are each reset, in that order.
        Hawk.put(TvDataContract.STORE_KEY_REST_API_SERVICE_URL, url);
        mMainDataSource.resetRestServiceApiBaseUrl();
        App.getComponent().getDataSourceMoreTvVod().resetRestServiceApiBaseUrl();
        App.getComponent().getDataSourceMegogoVod().resetRestServiceApiBaseUrl();
        // Only the account pane shows the address, so only that pane, when it is current and has
        // its view, gets the new value at once.
        Fragment pane = getSupportFragmentManager().findFragmentById(R.id.app_menu_pane_container);
        if (pane instanceof AccountInfoFragment && ((AccountInfoFragment) pane).mApiUriTextView != null) {
            ((AccountInfoFragment) pane).mApiUriTextView.setText(url);
        }
    }
}
