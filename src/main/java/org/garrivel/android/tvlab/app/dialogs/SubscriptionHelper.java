/*
 * Warns the user when a subscription package is about to expire or has already expired, at most
 * once every three hours unless the check is forced. checkWarnSubscriptionExpired reads a
 * last-check timestamp kept in Hawk and stores the new time. It then asks the app's TV data source
 * for the account's expiration time in Unix seconds and for its service contacts. From these it
 * builds a message out of string resources, optionally naming the first contact, and passes it to
 * showExpirationToast. That method shows an AlertDialog about one second later through a
 * CountDownTimer and dismisses it when the timer finishes, about a minute after that.
 */
package org.garrivel.android.tvlab.app.dialogs;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.TimeZone;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.domain.model.ServiceContact;
import org.garrivel.android.tvlab.framework.app.App;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SubscriptionHelper {

    private static final String TAG = SubscriptionHelper.class.getSimpleName();
    private static final long DURATION_EXPIRATION_TOAST = 60 * 1000; // 60 seconds
    /**
     * This is the tick interval and also the lead time before the dialog appears. It is added to
     * the duration, so the timer runs 61,000 ms in total.
     */
    private static final long DELAY_EXPIRATION_TOAST = 1000;
    private static final long DELAY_NEXT_TOAST_SHOW = 3 * 60 * 60 * 1000; // 3 hours in milliseconds

    // Declare keys for Store - for regular preferences
    private static final String STORE_KEY_LAST_CHECK_TIME =
            SubscriptionHelper.class.getSimpleName() + "$LAST_SUBSCRIPTION_EXPIRATION_CHECK_TIME";
    /**
     * The pattern prints two-digit day, month and year separated by dots.
     */
    private static final DateTimeFormatter expirationDateFormatter =
            DateTimeFormat.forPattern("dd.MM.yy");


    /**
     * Checks status of subscription packet:
     * @param context - where to show notification
     * @param force - whether check request should be forced or postponed
     *              due to short check period
     */
    public static void checkWarnSubscriptionExpired(Context context, boolean... force) {
        // Do not check if the function is disabled
        if (BusinessRule.CHECK_IF_SUBSCRIPTION_EXPIRED.no()) return;

        // Initialize Period of check and long-type reference for current time
        long nowMilliseconds = System.currentTimeMillis();
        // The stored time defaults to 0, so on a first call the gap from zero far exceeds three
        // hours and the check goes ahead.
        long lastCheckMilliseconds = Hawk.get(STORE_KEY_LAST_CHECK_TIME, 0L);

        // An empty varargs array or a false first element means the check is not forced. If the
        // last check was two hours ago, the method returns here; at three hours or more it goes
        // ahead. The timestamp is saved before the data source is queried, so a run that later
        // finds no expiration time, or nothing to warn about, still restarts the three-hour wait.
        if ((force.length != 0 && force[0])
                || nowMilliseconds - lastCheckMilliseconds >= DELAY_NEXT_TOAST_SHOW) {
            // Save now time if session continues for long time
            Hawk.put(STORE_KEY_LAST_CHECK_TIME, nowMilliseconds);
        } else {
            return;
        }

        // Ask the data source when packet will expire
        TvDataContract tvDataSource = App.getComponent().getTvDataSource();
        // The expiration is a boxed Unix timestamp in seconds; null means no date is known, and
        // then nothing is shown.
        Long expirationTimeSeconds = tvDataSource.getAccount()
                                                 .getPacketExpirationUnixTimeSeconds();
        if (expirationTimeSeconds == null) return;

        // Calculate expiration time in milliseconds
        Long expirationTimeMilliseconds = expirationTimeSeconds * 1000;
        long diff = expirationTimeMilliseconds - nowMilliseconds;
        // The warning needs diff strictly between 0 and 259,200,000 ms. For example, 48 hours left
        // gives 172,800,000 and warns, while four days left shows nothing. A diff of exactly 0
        // matches neither branch.
        if (diff > 0 && diff < 3 * DateUtils.DAY_IN_MILLIS) {
            // Display warning for expiration within 3 days
            String phone1 = null;
            // Only the first contact's phone is used. With no contacts, phone1 stays null and the
            // contact-free message is chosen below.
            List<ServiceContact> serviceContacts = tvDataSource.getServiceContacts();
            if (serviceContacts.size() > 0) phone1 = serviceContacts.get(0).getPhone();

            // Joda prints the millisecond instant in its default time zone.
            String beautyDate = expirationDateFormatter.print(expirationTimeMilliseconds);
            // The remaining span is rendered by DateUtils.getRelativeTimeSpanString with day
            // resolution and then lowercased.
            String remainTime =
                    DateUtils.getRelativeTimeSpanString(diff, TimeZone.getDefault().getRawOffset(),
                                                        DateUtils.DAY_IN_MILLIS)
                             .toString()
                             .toLowerCase();
            // The result has the form "<remaining>, <date>".
            String timeMessage = String.format("%s, %s", remainTime, beautyDate);

            // The contact-free resource takes one argument; the contact variant takes the time
            // text and the phone.
            showExpirationToast(context, serviceContacts.isEmpty()
                ? context.getString(R.string.message_packed_expires_soon, timeMessage)
                : context.getString(R.string.message_packed_expires_soon_with_contact,
                                    timeMessage, phone1));

        } else if (diff < 0) {
            // Package expired!
            List<ServiceContact> serviceContacts = tvDataSource.getServiceContacts();

            // The expired case chooses its resource the same way, by whether any service contact
            // exists.
            showExpirationToast(context, serviceContacts.isEmpty()
                ? context.getString(R.string.message_package_expired)
                : context.getString(R.string.message_package_expired_with_contact, serviceContacts.get(0)));
        }
    }


    /**
     * Builds a dialog whose OK button only closes it. The dialog is not shown here but later, from
     * the timer's tick callback.
     */
    private static void showExpirationToast(Context context, String message) {
        final AlertDialog dialogToast = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.button_label_ok, null)
                .create();

        dialogToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialogToast.getWindow();
        // getWindow may return null, so gravity is set on the window's attributes only when a
        // window exists.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM | Gravity.END;
        }


        // The timer runs 61,000 ms with 1,000 ms ticks. The first tick arrives with about 61,000
        // ms left, above the 60,000 ms threshold, and is skipped. The next, at about 60,000 ms,
        // shows the dialog, so it appears roughly one second after the call and stays up for about
        // a minute.
        CountDownTimer countTimer = new CountDownTimer(
                DURATION_EXPIRATION_TOAST + DELAY_EXPIRATION_TOAST, DELAY_EXPIRATION_TOAST) {
            // Every later tick also passes the threshold, so this flag keeps the dialog from being
            // shown more than once.
            boolean alreadyDidShown = false;

            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= DURATION_EXPIRATION_TOAST && !alreadyDidShown) {
                    Log.d(TAG, "@onTick " + millisUntilFinished + " FIRED");
                    dialogToast.show();
                    alreadyDidShown = true;
                } else {
                    Log.d(TAG, "@onTick " + millisUntilFinished + " SKIPPED");
                }
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "@onFinish");
                // The user may already have closed the dialog with OK, so dismiss is called only
                // while it is still showing.
                if (dialogToast.isShowing()) dialogToast.dismiss();
            }
        };
        countTimer.start();
    }
}
