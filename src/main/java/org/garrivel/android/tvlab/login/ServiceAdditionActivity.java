/*
 * Shows installation progress for additional service packages and sends the user on to the login
 * screen once nothing is left to install. Each onResume re-checks installed packages through a
 * ServiceAdditionInstaller, which is created in onCreate after the views are bound. Pressing OK
 * downloads and launches the next package through the system installer. Returning to this screen
 * afterwards triggers onResume again, which updates the step display or moves on.
 */
package org.garrivel.android.tvlab.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class ServiceAdditionActivity extends AppCompatActivity {

  @BindView(R.id.service_addition_message)
  TextView messageView;

  @BindView(R.id.service_addition_step_counter)
  TextView stepCounterView;

  @BindView(R.id.service_addition_progress)
  ProgressModalView progressView;

  private ServiceAdditionInstaller installer;

  public static void startWith(Context context) {
    Intent intent = new Intent(context, ServiceAdditionActivity.class);
    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of this activity in the task and removes
    // any activities above it, instead of stacking a second copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @OnClick(R.id.service_addition_button_ok)
  void onButtonClick() {
    // When nothing is pending, the click does nothing. On success the callback only hides the
    // spinner, because the real re-check happens in onResume after the user leaves the system
    // installer.
    if (installer.isInstallationRequired()) {
      progressView.show();
      installer.installNextPackage(() -> progressView.dismiss(), text -> {
        progressView.dismiss();
        showError(text);
      });
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.service_addition_activity);
    ButterKnife.bind(this);
    installer = new ServiceAdditionInstaller(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // updateState() runs synchronously on this thread, so the spinner only brackets the check
    // itself.
    progressView.show();
    installer.updateState();
    progressView.dismiss();

    // Once every package is installed, continue to the login screen;
    // otherwise stay here and show the current step.
    if (!installer.isInstallationRequired()) {
      Intent intent = new Intent(this, LoginImplActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    } else {
      // From the second package on, the message switches to the wording for later installations.
      if (installer.currentStep() > 0) {
        messageView.setText(R.string.message_service_addition_installation_subsequent);
      }
      // Steps are displayed 1-based. With one of three packages installed, currentStep() is 1, so
      // the counter reads "2/3".
      stepCounterView.setText(String.format(Locale.US, "%d/%d",
          installer.currentStep() + 1, installer.totalSteps()));
    }
  }

  public void showError(String text) {
    // The error callback can arrive after the activity has started closing, when there is no
    // usable window to show a dialog on.
    if (isFinishing() || isDestroyed()) return;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.app_name)
        .setMessage(text)
        .setPositiveButton(R.string.button_label_ok, null);
    builder.show();
  }
}
