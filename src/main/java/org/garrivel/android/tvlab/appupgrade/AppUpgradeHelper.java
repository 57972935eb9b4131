/*
 * Checks whether the server advertises a newer app build and installs it once the user confirms.
 * isNewerAppVersionAvailable compares the advertised version number with the installed
 * versionCode, and choosing yes in either confirmation dialog calls upgradeApplication. That
 * method downloads the APK from the advertised path through a RetrofitFileDataSource built on the
 * TV data source base URL. The file is saved as upgrade.apk in the app's external files directory
 * and then opened with the package installer view intent. Progress and errors are reported through
 * the MvpView.
 */
package org.garrivel.android.tvlab.appupgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.framework.GenericFileProvider;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitFileDataSource;
import org.garrivel.android.tvlab.framework.timber.LogTopic;

import timber.log.Timber;

public class AppUpgradeHelper {

    public static final String TAG = "AppUpgradeHelper";
    public static final String FILE_NAME_UPGRADE_APK = "upgrade.apk";
    private final Context mContext;
    private final MvpView mView;

    private final VersionResponse.UpgradeInformation mAppUpgradeInfo;
    private final RetrofitFileDataSource mFileDataSource;

    public AppUpgradeHelper(Context context,
                            VersionResponse.UpgradeInformation appUpgradeInfo,
                            MvpView view) {

        this.mContext = context;
        this.mAppUpgradeInfo = appUpgradeInfo;
        this.mView = view;
        // The base service URL is read once here, so later changes to it do not affect this
        // helper.
        this.mFileDataSource = new RetrofitFileDataSource(
                App.getComponent().getTvDataSource().getBaseServiceUrl());
    }

    public boolean isNewerAppVersionAvailable() {
        try {
            PackageInfo packageInfo =
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // For example, an advertised 105 against an installed 104 gives true, while an equal
            // or lower number gives false.
            return mAppUpgradeInfo.getVersion()
                    > packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(
                    e, "%s @isNewerAppVersionPublished: Error getting app's package info.", LogTopic.CURRENT);
            // Failing to look up its own package is treated as no upgrade being available.
            return false;
        }
    }

    public void openConfirmationDialog() {

        String title = mContext.getString(R.string.message_confirmation_app_upgrade_0) + " " +
                Utils.getAppVersionString(mContext);
        // The advertised version number is appended directly after the version string without
        // build number, with no separator, followed by the server message and a closing prompt.
        String message = mContext.getString(R.string.message_confirmation_app_upgrade_1) + " " +
                Utils.getAppVersionWithoutBuildNumber(mContext) + mAppUpgradeInfo.getVersion() +
                "\n" +
                "\n" + mContext.getString(R.string.message_confirmation_app_upgrade_1_1) +
                "\n" + mAppUpgradeInfo.getMessage() + "\n" +
                "\n" +
                "\n" + mContext.getString(R.string.message_confirmation_app_upgrade_2);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.dialog_button_yes,
                        (dialog, id) -> upgradeApplication())
                .setNegativeButton(R.string.dialog_button_no,
                        (dialog, id) -> dialog.dismiss()).show();
    }

    public void openExtraConfirmationDialog() {

        String title = mContext.getString(R.string.message_confirmation_app_upgrade_0) + " " + Utils
                .getAppVersionString(mContext);
        // Unlike openConfirmationDialog, the body shows only the server message.
        String message = mAppUpgradeInfo.getMessage() + "\n" + "\n";
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.dialog_button_yes,
                        (dialog, id) -> upgradeApplication())
                .setNegativeButton(R.string.dialog_button_no,
                        (dialog, id) -> dialog.dismiss()).show();
    }

    public void upgradeApplication() {

        mView.showProgress(R.string.message_progress_loading_app_update);

        // The save path built by string concatenation here and the File read back in the success
        // callback name the same upgrade.apk in the external files directory.
        mFileDataSource.downloadAndSaveFile(
                mAppUpgradeInfo.getPath(),
                mContext.getExternalFilesDir(null) + File.separator + FILE_NAME_UPGRADE_APK,
                () -> {
                    mView.dismissProgress();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(mContext.getExternalFilesDir(null), FILE_NAME_UPGRADE_APK);
                    // From API 24 a file URI cannot be passed to another app, so a FileProvider
                    // content URI with a read grant is used; NEW_TASK is set in both branches
                    // because mContext may not be an activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Newer platforms require a content URI from a FileProvider
                        Uri contentUri = GenericFileProvider.getUriForFile(mContext,
                                GenericFileProvider.getAuthority(mContext), file);
                        newIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");

                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(newIntent);
                    }
                    else {
                        newIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        mContext.startActivity(newIntent);
                    }
                },
                err -> {
                    // A download failure is logged and shown to the user as an error message.
                    Timber.e(err, "%s @upgradeApplication: ", LogTopic.CURRENT);
                    mView.showError(R.string.error_message_cannot_download_upgrade_apk);
                });
    }
}
