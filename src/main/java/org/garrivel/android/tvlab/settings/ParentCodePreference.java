/*
 * A dialog preference for changing the parent code. The user enters the old code and then the new
 * code twice. The dialog fragment binds the three fields when its view is built. On OK it checks
 * that both new entries match before sending the old and new codes to the data source. A mismatch
 * or a server error is reported with a toast. The preference also records whether the app menu has
 * sent it focus.
 */
package org.garrivel.android.tvlab.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;

public class ParentCodePreference extends DialogPreference implements AppMenuPane {

  public ParentCodePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDialogLayoutResource(R.layout.change_parent_code_dialog);
    setPositiveButtonText(R.string.dialog_button_ok);
    setNegativeButtonText(R.string.dialog_button_cancel);
  }

  @Override
  public int getDialogLayoutResource() {
    return super.getDialogLayoutResource();
  }

  /**
   * Set by onFocusSent and never cleared, so once focus has been sent, isFocusReceived stays true.
   */
  private boolean hasFocus;
  @Override
  public void onFocusSent() {
    hasFocus = true;
  }

  @Override
  public boolean isFocusReceived() {
    return hasFocus;
  }

  public static class ParentCodeDialogFragment extends PreferenceDialogFragmentCompat {
    @BindView(R.id.oldCodeEdit) EditText oldCodeEdit;
    @BindView(R.id.newCodeEdit) EditText newCodeEdit;
    @BindView(R.id.newCodeConfirmEdit) EditText newCodeConfirmEdit;

    public static ParentCodeDialogFragment newInstance(String key) {
      final ParentCodeDialogFragment fragment = new ParentCodeDialogFragment();
      final Bundle b = new Bundle(1);
      // The base dialog fragment reads this key to find the preference it belongs to.
      b.putString(ARG_KEY, key);
      fragment.setArguments(b);
      return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
      View res = super.onCreateDialogView(context);
      ButterKnife.bind(this, res);
      res.requestFocus();
      return res;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
      // cancelled dialogs leave the code unchanged
      if (!positiveResult) {
        return;
      }
      // The two new entries must match exactly; an empty new code with an empty confirmation
      // passes this check.
      if (!newCodeEdit.getText().toString().equals(newCodeConfirmEdit.getText().toString())) {
        Toast.makeText(getContext(),
            R.string.preferences_user_category_parents_code_dialog_message_codes_not_equals,
            Toast.LENGTH_SHORT).show();
      } else {
        // The application context outlives this closing dialog, so the error callback can still
        // show its toast when the answer arrives.
        final Context ctx = getContext().getApplicationContext();
        App.getComponent().getTvDataSource().changeParentCode(
                oldCodeEdit.getText().toString(), newCodeEdit.getText().toString(),
            () -> {
              dismiss();
            }, e -> {
              Toast message = Toast.makeText(ctx,
                  RetrofitErrorHelper.parseError(ctx, e, ctx.getString(R.string.error_cannot_change_protection_code)),
                  Toast.LENGTH_LONG);
              message.setGravity(Gravity.CENTER, 0, 0);
              // A red background marks the toast as an error. Text toasts of apps targeting API 30+
              // have no view, so there the toast shows plain.
              if (message.getView() != null) message.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.red_400));
              message.show();
            });
      }
    }
  }
}
