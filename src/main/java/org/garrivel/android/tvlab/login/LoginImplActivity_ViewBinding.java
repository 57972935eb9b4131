/*
 * Binds the login screen's views and click handlers onto a LoginImplActivity. It looks up views
 * from a root view and writes them into the activity's fields, then attaches debounced click
 * listeners that call the activity's handler methods. The six clickable views are also kept here
 * so that unbind() can detach their listeners later. Call unbind() exactly once: it nulls the
 * activity's view fields, detaches every listener, and a second call throws.
 */
package org.garrivel.android.tvlab.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class LoginImplActivity_ViewBinding implements Unbinder {
  private LoginImplActivity target;

  /**
   * Each of the six clickable views is stored in its own field only so that unbind() can remove
   * its listener. Nothing reads these fields during binding.
   */
  private View unlockLoginEdit;

  private View clearPersonalData;

  private View languageEnglish;

  private View languageRussian;

  private View wifiSettings;

  private View login;

  /**
   * Uses the window's decor view as the search root, so an id matches anywhere in the activity's
   * whole view tree.
   */
  public LoginImplActivity_ViewBinding(LoginImplActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginImplActivity_ViewBinding(final LoginImplActivity target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws IllegalStateException if the id is absent or the view
    // has another type. The quoted description names the field in that message, so the layout must
    // contain every id bound here.
    target.mLoginEdit = Utils.findRequiredViewAsType(source, R.id.edit_login, "field 'mLoginEdit'", EditText.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'mPasswordEdit'", EditText.class);
    target.mRememberCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_remember, "field 'mRememberCheckBox'", CheckBox.class);
    target.mAppWebLink = Utils.findRequiredViewAsType(source, R.id.about_link, "field 'mAppWebLink'", TextView.class);
    // Clickable views are found first and cast afterwards. The untyped view gets the listener, and
    // the lookup description names both the field and the handler method, so a failure message
    // points to both.
    view = Utils.findRequiredView(source, R.id.unlock_login_edit, "field 'mUnlockLoginEditLink' and method 'unlockLoginEdit'");
    target.mUnlockLoginEditLink = Utils.castView(view, R.id.unlock_login_edit, "field 'mUnlockLoginEditLink'", TextView.class);
    unlockLoginEdit = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeated clicks, so a fast double
    // tap calls unlockLoginEdit() once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unlockLoginEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_personal_data, "field 'mClearPersonalDataLink' and method 'clearPersonalData'");
    target.mClearPersonalDataLink = Utils.castView(view, R.id.clear_personal_data, "field 'mClearPersonalDataLink'", TextView.class);
    clearPersonalData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPersonalData();
      }
    });
    target.mTrialSubscriptionButton = Utils.findRequiredViewAsType(source, R.id.button_free_trial, "field 'mTrialSubscriptionButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.language_english, "field 'mLanguageEnglishCheckMark' and method 'onEnglishSelected'");
    // Both language views must be LoginCheckboxLanguage instances, or castView throws.
    target.mLanguageEnglishCheckMark = Utils.castView(view, R.id.language_english, "field 'mLanguageEnglishCheckMark'", LoginCheckboxLanguage.class);
    languageEnglish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnglishSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.language_russian, "field 'mLanguageRussianCheckMark' and method 'onRussianSelected'");
    target.mLanguageRussianCheckMark = Utils.castView(view, R.id.language_russian, "field 'mLanguageRussianCheckMark'", LoginCheckboxLanguage.class);
    languageRussian = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRussianSelected();
      }
    });
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.login_form_submission_progress, "field 'mProgressIndicator'", ProgressModalView.class);
    // The Wi-Fi settings and login buttons have no activity field; only their click handlers are
    // bound, and the views are kept for unbind().
    view = Utils.findRequiredView(source, R.id.settings_wifi, "method 'onWifiSettingsSelected'");
    wifiSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWifiSettingsSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_login, "method 'executeLogin'");
    login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.executeLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginImplActivity target = this.target;
    // Clearing this.target before anything else makes any later unbind() call hit the null check
    // and throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginEdit = null;
    target.mPasswordEdit = null;
    target.mRememberCheckBox = null;
    target.mAppWebLink = null;
    target.mUnlockLoginEditLink = null;
    target.mClearPersonalDataLink = null;
    target.mTrialSubscriptionButton = null;
    target.mLanguageEnglishCheckMark = null;
    target.mLanguageRussianCheckMark = null;
    target.mProgressIndicator = null;

    // Removing each listener drops the anonymous listener, which captures the activity, from views
    // that might outlive it.
    unlockLoginEdit.setOnClickListener(null);
    unlockLoginEdit = null;
    clearPersonalData.setOnClickListener(null);
    clearPersonalData = null;
    languageEnglish.setOnClickListener(null);
    languageEnglish = null;
    languageRussian.setOnClickListener(null);
    languageRussian = null;
    wifiSettings.setOnClickListener(null);
    wifiSettings = null;
    login.setOnClickListener(null);
    login = null;
  }
}
