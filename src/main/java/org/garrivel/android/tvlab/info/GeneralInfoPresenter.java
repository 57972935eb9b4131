/*
 * Fills two preference summaries on the given preference fragment at construction time. The device
 * model comes from Build.MODEL, and the installed version name is placed into the
 * login_screen_link string.
 */
package org.garrivel.android.tvlab.info;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.leanback.preference.LeanbackPreferenceFragment;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

public class GeneralInfoPresenter extends MvpBasePresenter<MvpView> {

    public GeneralInfoPresenter(LeanbackPreferenceFragment preferenceFragment) {
        super(preferenceFragment.getActivity(), null);

        preferenceFragment
                .findPreference(mContext.getString(R.string.pref_key_device_model))
                .setSummary(Build.MODEL);

        // If the package lookup throws NameNotFoundException, the version row keeps its previous
        // summary, while the model row is already set.
        try {
            String versionName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            preferenceFragment
                    .findPreference(mContext.getString(R.string.pref_key_app_version))
                    .setSummary(mContext.getString(R.string.login_screen_link, versionName));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
