package org.garrivel.android.tvlab.framework;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.StyleRes;
import androidx.preference.PreferenceManager;

import com.orhanobut.hawk.Hawk;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Static helpers shared by the screens and the data sources.
 */
public class Utils {

    /** MAC address reported when no interface has one (the value Android itself reports). */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

    /**
     * Phone screens are used when the device is neither a TV (UI mode television) nor a tablet.
     */
    public static boolean isPhoneDevice(Context context) {
        return !isTvDevice(context) && !context.getResources().getBoolean(R.bool.isTabletDevice);
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return context.getResources().getBoolean(R.bool.isTvDevice);
    }

    /**
     * Theme for the font size stored by the settings under pref_key_font_size
     * ("small", "medium" or "large"; "small" when nothing is stored).
     */
    @StyleRes
    public static int getFontSizeTheme(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String fontSize = preferences.getString(context.getString(R.string.pref_key_font_size), "small");
        if ("large".equals(fontSize)) {
            return R.style.AppTheme_FontSizeLarge;
        } else if ("medium".equals(fontSize)) {
            return R.style.AppTheme_FontSizeMedium;
        }
        return R.style.AppTheme_FontSizeSmall;
    }

    /**
     * Applies the interface language stored under "language", when one is stored and differs from
     * the current one.
     */
    public static void ensureCorrectInterfaceLanguage(Activity activity) {
        String language = Hawk.get("language", null);
        if (language == null) return;

        Locale locale = new Locale(language);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? configuration.getLocales().get(0) : configuration.locale;
        if (current != null && current.getLanguage().equals(locale.getLanguage())
                && Locale.getDefault().getLanguage().equals(locale.getLanguage())) {
            return;
        }
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getDisplayWidthPx(Context context, int defaultWidthPx) {
        if (context == null) return defaultWidthPx;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics != null && metrics.widthPixels > 0 ? metrics.widthPixels : defaultWidthPx;
    }

    /**
     * False for a null context and for a (wrapped) activity that is finishing or destroyed, where
     * loading images or showing windows fails.
     */
    public static boolean isValidContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) break;
            context = base;
        }
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** "H:MM:SS" (hours, minutes, seconds) for logs. */
    public static String formatMillis(int millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
    }

    /** -1 for a backward (negative) direction, +1 otherwise. */
    public static int getNormalizedDirection(int direction) {
        return direction < 0 ? -1 : 1;
    }

    /** The position kept within 0 .. size-1. */
    public static int clampPosition(int position, int size) {
        if (position >= size) position = size - 1;
        if (position < 0) position = 0;
        return position;
    }

    public static String getAppVersionString(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "";
    }

    /**
     * The version name up to and including its last dot ("1.2.345" gives "1.2."), so that a build
     * number can be appended.
     */
    public static String getAppVersionWithoutBuildNumber(Context context) {
        String version = getAppVersionString(context);
        int lastDot = version.lastIndexOf('.');
        return lastDot >= 0 ? version.substring(0, lastDot + 1) : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A subscription that holds no work and is already unsubscribed. */
    public static Subscription createDummySubscription() {
        return Subscriptions.unsubscribed();
    }

    /**
     * The hardware address of the first network interface that has one (wlan0 or eth0 first),
     * or the default address when none has one.
     */
    public static String getNonEmptyMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String found = null;
            for (NetworkInterface networkInterface : interfaces) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) builder.append(':');
                    builder.append(String.format("%02X", b & 0xff));
                }
                String name = networkInterface.getName();
                if ("wlan0".equals(name) || "eth0".equals(name)) return builder.toString();
                if (found == null) found = builder.toString();
            }
            if (found != null) return found;
        } catch (Exception e) {
            // no interface can be read: the default address is used
        }
        return DEFAULT_MAC_ADDRESS;
    }

    /** Plain text of an HTML fragment; null stays null. */
    public static String stripHtml(String html) {
        if (html == null) return null;
        return Html.fromHtml(html).toString().trim();
    }
}
