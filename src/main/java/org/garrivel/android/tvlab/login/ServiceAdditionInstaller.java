/*
 * Tracks a configured list of extra app packages and installs any that are missing or too old.
 * parseConfiguration() reads the list once, in the constructor. updateState() then counts the
 * packages that are satisfied and marks each one, and installNextPackage() downloads the first
 * unmarked package and hands it to the system installer. Callers must call updateState() before
 * relying on the count or installing, because each flag stays false until that check runs. A
 * package that has once been found satisfied is recorded in Hawk storage and keeps counting as
 * installed from then on.
 */
package org.garrivel.android.tvlab.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.GenericFileProvider;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitFileDataSource;
import org.garrivel.android.tvlab.framework.timber.LogTopic;

import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Compares the versions of the installed additional service packages with the
 * required versions and installs new packages if necessary.
 */
class ServiceAdditionInstaller {

  /**
   * Every download is written under this one name in the app's external files directory, so each
   * new download overwrites the previous file.
   */
  public static final String TEMPORARY_FILE_NAME_APK = "service-addition.apk";

  private final Context context;
  private final RetrofitFileDataSource fileDataSource;
  /**
   * Starts as an empty list, so an empty configuration gives zero steps and
   * isInstallationRequired() returns false.
   */
  private List<Package> packages = new ArrayList<>();
  private int totalInstalled = 0;
  /**
   * Set to false when a download starts and to true after updateState(). It is exposed through
   * isUpToDate() and invalidateState().
   */
  private boolean isActualState = false;

  public ServiceAdditionInstaller(Context context) {
    this.context = context;
    this.fileDataSource = new RetrofitFileDataSource(
        App.getComponent().getTvDataSource().getBaseServiceUrl());
    parseConfiguration();
  }

  /**
   * Runs a full check with a new instance and opens the installation screen only if at least one
   * package is still pending. The return value tells the caller whether that screen was started.
   */
  public static boolean startIfRequired(Context context) {
    ServiceAdditionInstaller installer = new ServiceAdditionInstaller(context);
    installer.updateState();
    if (installer.isInstallationRequired()) {
      ServiceAdditionActivity.startWith(context);
      return true;
    }
    return false;
  }

  public boolean isInstallationRequired() {
    // With three packages and two counted by updateState(), this returns true (2 < 3). With an
    // empty list it returns false (0 < 0).
    return totalInstalled < packages.size();
  }

  /**
   * Installs the first package that is not up to the latest version.
   *
   * @param onDownloaded callback invoked once the package has been downloaded,
   *                                    right before the installer is started
   * @param onError                     callback for errors
   */
  public void installNextPackage(Action0 onDownloaded, Action1<String> onError) {
    if (!isInstallationRequired()) return;
    Package pkg = null;
    // Packages are scanned in configuration order, so the first unsatisfied one is always
    // installed first.
    for (Package p : packages) {
      if (!p.isInstalledAndUpToDate) {
        pkg = p;
        break;
      }
    }
    if (pkg == null) return; // should never happen

    isActualState = false;
    // The path is built from the same directory and name as the File used in the success callback
    // below, so the installer opens the file that was just saved.
    String fileName = context.getExternalFilesDir(null) + File.separator + TEMPORARY_FILE_NAME_APK;
    fileDataSource.downloadAndSaveFile(pkg.url, fileName,
        () -> {
          final Intent intent = new Intent(Intent.ACTION_VIEW);
          final File file = new File(context.getExternalFilesDir(null), TEMPORARY_FILE_NAME_APK);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = GenericFileProvider.getUriForFile(
                context, GenericFileProvider.getAuthority(context), file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets the installer start even when the context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
          } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          }
          // The caller's callback runs before the installer starts, so the spinner is gone by the
          // time the system installer appears.
          onDownloaded.call();
          context.startActivity(intent);
        },
        e -> {
          // The exception is only logged. Callers receive a fixed localized message, not the
          // exception itself.
          Timber.e(e, "%s @upgradeApplication: ", LogTopic.CURRENT);
          if (onError != null)
            onError.call(context.getString(R.string.error_message_cannot_download_upgrade_apk));
        }
    );
  }

  public int currentStep() {
    return totalInstalled;
  }

  public int totalSteps() {
    return packages.size();
  }

  /**
   * Checks whether each required package is installed. A package counts as installed when it
   * has been recorded before or when its installed version code is at least the required one.
   */
  public void updateState() {
    if (packages == null) return;

    final PackageManager pm = context.getPackageManager();
    // The count is rebuilt from zero on every call, so repeated calls never add to an earlier
    // total.
    totalInstalled = 0;
    for (Package pkg : packages) {
      // A stored timestamp means the package was already found satisfied earlier. It counts as
      // installed without consulting PackageManager, even if it has since been removed.
      Long pkgInstallationTimestamp = Hawk.get(pkg.storageKey(), null);
      if (pkgInstallationTimestamp != null) {
        totalInstalled++;
        pkg.isInstalledAndUpToDate = true;
        continue;
      }
      try {
        PackageInfo info = pm.getPackageInfo(pkg.name, 0);
        // For example, with 12 required, installed version 12 or 15 passes and is recorded, while
        // 11 leaves the package pending. A package that is not installed at all lands in the catch
        // block below.
        if (info.versionCode >= pkg.versionCode) {
          pkg.isInstalledAndUpToDate = true;
          Hawk.put(pkg.storageKey(), System.currentTimeMillis());
          totalInstalled++;
        } else {
          pkg.isInstalledAndUpToDate = false;
        }
      } catch (PackageManager.NameNotFoundException e) {
        pkg.isInstalledAndUpToDate = false;
      }
    }
    isActualState = true;
  }

  public boolean isUpToDate() {
    return isActualState;
  }

  public void invalidateState() {
    isActualState = false;
  }

  private void parseConfiguration() {
    if (TextUtils.isEmpty(BuildConfig.SERVICE_ADDITION_LIST)) return;

    packages = new ArrayList<>();
    // Entries are separated by ";". Malformed entries are skipped silently, so they never count as
    // steps.
    for (String text : TextUtils.split(BuildConfig.SERVICE_ADDITION_LIST, ";")) {
      Package pkg = parsePackageDefinition(text);
      if (pkg != null) packages.add(pkg);
    }
  }

  /**
   * Expected format is <url>/<package-name>-<version-int>.apk.
   *
   * @param text a single package definition; definitions are separated by ";".
   */
  private Package parsePackageDefinition(String text) {
    // For "files/org.sample.player-12.apk", the last "/" and the last "-" give the name
    // "org.sample.player", and the text between "-" and ".apk" parses as version 12. The whole
    // string is kept as the download URL.
    int i1 = text.lastIndexOf("/");
    int i2 = text.lastIndexOf("-");
    int i3 = text.lastIndexOf(".apk");
    if (i1 < 0 || i2 < 0 || i3 < 0) return null;
    String name = text.substring(i1 + 1, i2);
    // A name without a dot is rejected, since package names contain at least one.
    if (TextUtils.isEmpty(name) || !name.contains(".")) return null;
    int code;
    try {
      code = Integer.parseInt(text.substring(i2 + 1, i3));
    } catch (NumberFormatException e) {
      return null;
    }
    return new Package(text, name, code);
  }

  static class Package {
    public static final String STORAGE_KEY_PREFIX = "service-addition";
    String url;
    String name;
    int versionCode;
    boolean isInstalledAndUpToDate = false;

    public Package(String url, String name, int versionCode) {
      this.url = url;
      this.name = name;
      this.versionCode = versionCode;
    }

    /**
     * For the name "org.sample.player" the key is "service-addition-org.sample.player". Each
     * package therefore has one storage entry, and duplicate names share it.
     */
    public String storageKey() {
      return String.format("%s-%s", STORAGE_KEY_PREFIX, name);
    }
  }
}
