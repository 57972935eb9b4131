/*
 * Shows the given text in a titled alert dialog with an OK button, using an inflated layout whose
 * links can be followed.
 */
package org.garrivel.android.tvlab.framework.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.garrivel.android.tvlab.R;

/**
 * Scrollable dialog showing the (already formatted) privacy policy text.
 */
public class PrivacyPolicyPopup {

    private final CharSequence mText;

    public PrivacyPolicyPopup(CharSequence text) {
        mText = text;
    }

    public AlertDialog buildAndShow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.privacy_policy_popup, null);
        TextView textView = view.findViewById(R.id.privacy_policy_popup_text);
        textView.setText(mText);
        // Without LinkMovementMethod, link spans in the text are displayed but do not respond to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // show() both creates and displays the dialog, so the returned dialog is already visible;
        // OK dismisses it.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.account_info_privacy_policy)
                .setView(view)
                .setPositiveButton(R.string.button_label_ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
