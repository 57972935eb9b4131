package org.garrivel.android.tvlab.settings;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.media.MoiDomTVBox.LoginActivity;

import org.garrivel.android.tvlab.R;

/**
 * Helpers shared by the preference presenters.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    /**
     * Asks whether to restart the app so that a setting read at start-up takes effect. A restart
     * closes every screen and opens the launcher activity in a new task.
     */
    public static void askForRestart(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.message_confirmation_restart_app)
                .setPositiveButton(R.string.button_label_yes, (dialog, which) -> {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finishAffinity();
                })
                .setNegativeButton(R.string.button_label_no, null)
                .show();
    }
}
