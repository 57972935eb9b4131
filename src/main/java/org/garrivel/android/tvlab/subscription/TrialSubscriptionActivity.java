/*
 * Runs a two-step flow on the data source. First, a trial request with phone and e-mail returns a
 * user id and the expected code. Then, after the user types that code into a dialog, a credentials
 * request is made for that user id. mRequest holds the latest request and is unsubscribed in
 * onDestroy. Each callback first dismisses the progress indicator and shows no dialog once the
 * activity is finishing or destroyed.
 */
package org.garrivel.android.tvlab.subscription;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

import rx.Subscription;

/**
 * Requests a free trial for a phone number and an e-mail address, then asks for the code sent to
 * the phone. Only the right code fetches the trial's login and password, which are shown and
 * stored, so the login form opens filled with them.
 */
public class TrialSubscriptionActivity extends AppCompatActivity {

    /**
     * Taken from the app component when the activity object is built, so the component must exist
     * before this activity is created.
     */
    private final TvDataContract dataSource = App.getComponent().getTvDataSource();

    private EditText mPhoneEdit;
    private EditText mEmailEdit;
    private ProgressModalView mProgressIndicator;
    private Subscription mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the chosen font size applies to every view
        // inflated afterwards.
        setTheme(Utils.getFontSizeTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_subscription_activity);
        mPhoneEdit = findViewById(R.id.trial_subscription_phone);
        mEmailEdit = findViewById(R.id.trial_subscription_email);
        mProgressIndicator = findViewById(R.id.trial_subscription_progress);
        findViewById(R.id.trial_subscription_submit).setOnClickListener(this::onSubmit);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops pending callbacks from running after the activity is gone.
        if (mRequest != null) {
            mRequest.unsubscribe();
        }
        mProgressIndicator.dismiss();
        super.onDestroy();
    }

    void onSubmit(View view) {
        String phone = mPhoneEdit.getText().toString().trim();
        String email = mEmailEdit.getText().toString().trim();
        // Phone is checked first, so when both fields are blank only the phone field shows an
        // error.
        if (TextUtils.isEmpty(phone)) {
            mPhoneEdit.setError(getString(R.string.error_message_empty_trial_field));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailEdit.setError(getString(R.string.error_message_empty_trial_field));
            return;
        }
        mProgressIndicator.show(R.string.progress_requesting_trial);
        mRequest = dataSource.requestFreeTrial(phone, email, this::askVerificationCode, this::onFailure);
    }

    private void askVerificationCode(Long userId, Integer verificationCode) {
        mProgressIndicator.dismiss();
        if (isFinishing() || isDestroyed()) {
            return;
        }
        EditText codeEdit = new EditText(this);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.trial_subscription_code_title)
                .setView(codeEdit)
                .setPositiveButton(R.string.button_label_ok, null)
                .show();
        // The OK handler is replaced after show, so a wrong code keeps the dialog open, whereas
        // the default handler would close it on every press.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The code is compared as text, so extra leading zeros fail. Example: for 42, typing
            // 042 is rejected.
            if (!String.valueOf(verificationCode).equals(codeEdit.getText().toString().trim())) {
                codeEdit.setError(getString(R.string.error_trial_code_wrong));
                return;
            }
            dialog.dismiss();
            mProgressIndicator.show(R.string.progress_requesting_trial);
            mRequest = dataSource.getTrialLoginCredentials(userId, this::onCredentialsReceived, this::onFailure);
        });
    }

    private void onCredentialsReceived(Long login, String password) {
        mProgressIndicator.dismiss();
        // The credentials are stored before the finishing check, so they are kept even when no
        // dialog can be shown.
        Hawk.put("remember", true);
        Hawk.put("login", String.valueOf(login));
        Hawk.put("password", password);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The dialog cannot be cancelled, so the activity ends only through OK, which finishes it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.message_trial_granted, String.valueOf(login), password))
                .setPositiveButton(R.string.button_label_ok, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private void onFailure(Throwable error) {
        mProgressIndicator.dismiss();
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The message comes from RetrofitErrorHelper, with the generic trial failure string passed
        // along as a default.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(RetrofitErrorHelper.parseError(this, error, getString(R.string.error_trial_request_failed)))
                .setPositiveButton(R.string.button_label_ok, null)
                .show();
    }
}
