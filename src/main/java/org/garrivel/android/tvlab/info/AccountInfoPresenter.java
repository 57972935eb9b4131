/*
 * Fills four preference summaries on the given preference fragment when the presenter is
 * constructed: the login name, the app's first install date, the account's packet expiry date and
 * today's date. The account comes from the app component's TV data source. The two account-based
 * rows fall back when no account is loaded. All dates use a locale built from the language code
 * stored in Hawk under "language".
 */
package org.garrivel.android.tvlab.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.leanback.preference.LeanbackPreferenceFragment;

import com.orhanobut.hawk.Hawk;

import java.text.DateFormat;
import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

public class AccountInfoPresenter extends MvpBasePresenter<MvpView> {

    public AccountInfoPresenter(LeanbackPreferenceFragment preferenceFragment) {
        super(preferenceFragment.getActivity(), null);

        // The account may be null: the login summary is then set to null and the expiry summary to
        // an empty string.
        Account account = App.getComponent().getTvDataSource().getAccount();

        preferenceFragment
                .findPreference(mContext.getString(R.string.pref_key_login_name))
                .setSummary(account != null ? account.getLogin() : null);

        preferenceFragment
                .findPreference(mContext.getString(R.string.pref_key_activated_on))
                .setSummary(getInstallationTimeString());

        // Dates follow the app's stored language code rather than the device locale, defaulting to
        // "en" when nothing is stored.
        String language = Hawk.get("language", "en");
        Locale userLocale = new Locale(language);

        // Expiry is kept in Unix seconds but DateFormat.format takes milliseconds, so it is
        // multiplied by 1000L, e.g. 1700000000 becomes 1700000000000.
        Long expirationDateSeconds = account != null ? account.getPacketExpirationUnixTimeSeconds() : null;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, userLocale);

        preferenceFragment.findPreference(mContext.getString(R.string.pref_key_expires_on))
                .setSummary(
                        expirationDateSeconds != null ? dateFormat.format(expirationDateSeconds * 1000L) : "");

        // Today's date uses the same MEDIUM format as the expiry date, so the two rows read alike.
        preferenceFragment.findPreference(mContext.getString(R.string.pref_key_now_date))
                .setSummary(dateFormat.format(System.currentTimeMillis()));
    }

    /**
     * Formats the package's firstInstallTime in LONG style; returns an empty string when there is
     * no context or package manager, or when any exception is thrown.
     */
    private String getInstallationTimeString() {
        String value = "";
        String language = Hawk.get("language", "en");
        Locale userLocale = new Locale(language);

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, userLocale);
        try {
            PackageManager packageManager = null;
            if (mContext != null) packageManager = mContext.getPackageManager();
            if (packageManager == null) {
                return value;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            value = dateFormat.format(packageInfo.firstInstallTime);
        } catch (Exception ignored) {
        }
        return value;
    }
}
