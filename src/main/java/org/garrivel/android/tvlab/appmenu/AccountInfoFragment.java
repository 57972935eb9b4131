/*
 * Shows an account information pane in the app menu, plus a few extra controls. onCreateView binds
 * the views and reads the account from the app's TV data source. It fills in the login, install
 * date, subscription expiration, today's date, device model, the stored REST API URL and the app
 * version, formatting dates in the locale named by the Hawk key "language". The privacy-policy
 * button is hidden. showHiddenControls makes the developer block with the stats and crash buttons
 * visible. Clicks on the API-change button go to the hosting Listener, and the stats button
 * queries the VOD data source and shows the counts in a dialog. onFocusSent and isFocusReceived
 * record focus for AppMenuPane.
 */
package org.garrivel.android.tvlab.appmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.hawk.Hawk;

import java.text.DateFormat;
import java.util.Locale;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.source.megogo.DataSourceMegogoVod;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.dialog.PrivacyPolicyPopup;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

import timber.log.Timber;

public class AccountInfoFragment extends Fragment implements AppMenuPane {

    private static final String TAG = "AccountInfoFragment";

    @BindView(R.id.account_info_login)
    TextView mLoginView;
    @BindView(R.id.account_info_started)
    TextView mStartedDateView;
    @BindView(R.id.account_info_expires)
    TextView mExpirationDateView;
    @BindView(R.id.account_info_now_date)
    TextView mNowDateView;
    @BindView(R.id.account_info_model)
    TextView mDeviceModelView;
    @BindView(R.id.account_info_api_uri_text)
    TextView mApiUriTextView;
    @BindView(R.id.account_info_app_version)
    TextView mAppVersionView;
    @BindView(R.id.account_info_progress)
    ProgressModalView mProgressIndicator;

    @BindView(R.id.account_info_group_developer_functions)
    View mDeveloperFunctionsBlock;

    @BindView(R.id.account_info_stats_button)
    Button mStatsButton;
    @BindView(R.id.account_info_privacy_policy_button)
    Button mPrivacyPolicyButton;
    @BindView(R.id.account_info_crash_to_report_button)
    Button mCrashToReportButton;

    private Listener mListener;
    private DataSourceMegogoVod mDsMegogoVod;
    /**
     * Becomes true on onFocusSent and is never reset in this class.
     */
    private boolean mHasFocus = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the host implements Listener; otherwise it stays null and API-change
        // clicks are ignored.
        if (context instanceof AccountInfoFragment.Listener) {
            mListener = (AccountInfoFragment.Listener) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.account_info_fragment2, container, false);
        ButterKnife.bind(this, view);

        // The account may be null; the login then gets null text and the expiration an empty
        // string.
        Account account = App.getComponent().getTvDataSource().getAccount();
        // Downcast to the VOD data source type so that onStats can call getVodDirectoryStats.
        mDsMegogoVod = (DataSourceMegogoVod) App.getComponent().getDataSourceMegogoVod();

        // Set data to UI
        mLoginView.setText(account != null ? account.getLogin() : null);
        mStartedDateView.setText(getInstallationTimeString());
        String language = Hawk.get("language", "en");
        // The Locale is built from the language code alone, with "en" when none is stored.
        Locale locale = new Locale(language);
        Long expirationDate = account != null ? account.getPacketExpirationUnixTimeSeconds() : null;
        DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        // The value is stored in seconds and multiplied by 1000 because DateFormat.format takes
        // milliseconds since the epoch; for example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
        mExpirationDateView.setText(expirationDate != null
                ? mediumDateFormat.format(expirationDate * 1000)
                : "");

        // Note current time
        mNowDateView.setText(mediumDateFormat.format(System.currentTimeMillis()));
        mDeviceModelView.setText(Build.MODEL);
        // Shows the service URL stored under the data contract's key, or null text if none is
        // stored.
        mApiUriTextView.setText(Hawk.get(TvDataContract.STORE_KEY_REST_API_SERVICE_URL, null));

        // Update app version
        try {
            // Without a context, the version falls back to an empty string but is still formatted
            // into the label.
            PackageManager packageManager = getContext() != null ? getContext().getPackageManager() : null;
            String packageName = getContext() != null ? getContext().getPackageName() : null;
            String appVersion = packageManager != null ? packageManager.getPackageInfo(packageName, 0).versionName : "";
            mAppVersionView.setText(getString(R.string.login_screen_link, appVersion));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the version label keeps the text it has from the
            // layout.
            Timber.e(e, "%s @onCreateView, getting version name, exception", LogTopic.WARNING);
        }

        // Privacy policy button is hidden
        mPrivacyPolicyButton.setVisibility(View.GONE);

        return view;
    }

    /**
     * Formats the package's first-install time, in milliseconds since the epoch, in the long date
     * style of the stored language. Returns an empty string when there is no context or when any
     * exception occurs.
     */
    private String getInstallationTimeString() {
        String firstInstalledDate = "";
        String language = Hawk.get("language", "en");
        Locale locale = new Locale(language);
        DateFormat longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);

        try {
            PackageManager packageManager = getContext() != null ? getContext().getPackageManager() : null;
            if (packageManager == null) return "";
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            long firstInstalledTime = packageInfo.firstInstallTime;
            firstInstalledDate = longDateFormat.format(firstInstalledTime);
        } catch (Exception e) {
            // Do nothing
        }

        return firstInstalledDate;
    }


    @Override
    public void onFocusSent() {
        mHasFocus = true;
    }


    @Override
    public boolean isFocusReceived() {
        return mHasFocus;
    }


    /**
     * Shows the developer functions block and hidden buttons.
     * @return false if they are already visible
     */
    boolean showHiddenControls() {
        // Returns false without touching the buttons when the block is already visible. Otherwise
        // it shows the block and the stats and crash buttons, and the privacy-policy button stays
        // hidden.
        if (mDeveloperFunctionsBlock.getVisibility() == View.VISIBLE)
            return false;
        else
            mDeveloperFunctionsBlock.setVisibility(View.VISIBLE);

        // Show HIDDEN (debug) buttons
        mStatsButton.setVisibility(View.VISIBLE);
        mCrashToReportButton.setVisibility(View.VISIBLE);

        return true;
    }


    @SuppressWarnings("deprecation")
    @OnClick(R.id.account_info_privacy_policy_button)
    void onPrivacyPolicyClicked() {
        String policyText = getString(R.string.document_privacy_policy);
        // The one-argument Html.fromHtml is deprecated on newer API levels, hence the suppression
        // above; the parsed text is shown in a popup.
        PrivacyPolicyPopup popup = new PrivacyPolicyPopup(Html.fromHtml(policyText));
        popup.buildAndShow(getContext());

    }


    @OnClick(R.id.account_info_api_uri_change_button)
    void onApiChangeClicked() {
        if (mListener != null) mListener.onChangeApiClicked();
    }


    @OnClick(R.id.account_info_crash_to_report_button)
    void onCrashToReport() {
        // The exception is not caught here, so it propagates out of the click handler. Its message
        // includes the login stored in Hawk, or "UNKNOWN".
        throw new RuntimeException("Crash To Report for " + Hawk.get("login", "UNKNOWN"));
    }


    @OnClick(R.id.account_info_stats_button)
    void onStats() {
        // Both callbacks dismiss the progress overlay first, whether the stats arrive or an error
        // is reported.
        mProgressIndicator.show(R.string.message_collecting_stats);
        mDsMegogoVod.getVodDirectoryStats(
                stats -> {
                    mProgressIndicator.dismiss();
                    StringBuilder sb = new StringBuilder();
                    // Example: 120 videos in two categories of 80 and 40 give "Total: 120", a
                    // blank line, then one "name: count" line per category in the map's iteration
                    // order.
                    sb.append("Total: ").append(stats.totalVideos).append("\n\n");
                    for (Map.Entry<String, Integer> entry : stats.videosPerCategory.entrySet()) {
                        sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
                    }

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.title_megogo_stats)
                            .setMessage(sb.toString())
                            .setPositiveButton(R.string.button_label_ok, null)
                            .show();
                },
                e -> {
                    mProgressIndicator.dismiss();
                    // The error dialog uses a literal title and the exception's message, which may
                    // be null.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage(e.getMessage())
                            .setPositiveButton(R.string.button_label_ok, null)
                            .show();
                }
        );
    }


    /**
     * Package-private callback that the hosting context implements to react to the API-change
     * button.
     */
    interface Listener {
        void onChangeApiClicked();
    }
}
