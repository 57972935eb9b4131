/*
 * Points a LoginCheckboxLanguage's view fields at the children of its inflated layout, finding
 * each one by id, and clears them again in unbind.
 */
package org.garrivel.android.tvlab.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the parts of the inflated language checkbox to its fields.
 */
public class LoginCheckboxLanguage_ViewBinding implements Unbinder {
  private LoginCheckboxLanguage target;

  @UiThread
  public LoginCheckboxLanguage_ViewBinding(LoginCheckboxLanguage target) {
    // The target view itself is searched for the children.
    this(target, target);
  }

  @UiThread
  public LoginCheckboxLanguage_ViewBinding(LoginCheckboxLanguage target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type; the quoted field name appears in
    // that error.
    target.labelView = Utils.findRequiredViewAsType(source, R.id.login_checkbox_language_label, "field 'labelView'", TextView.class);
    target.buttonView = Utils.findRequiredViewAsType(source, R.id.login_checkbox_language_button, "field 'buttonView'", ImageView.class);
    target.checkedBackgroundView = Utils.findRequiredView(source, R.id.login_checkbox_language_checked_background, "field 'checkedBackgroundView'");
    target.focusedBackgroundView = Utils.findRequiredView(source, R.id.login_checkbox_language_focused_background, "field 'focusedBackgroundView'");
    target.rootView = Utils.findRequiredViewAsType(source, R.id.login_checkbox_language, "field 'rootView'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginCheckboxLanguage target = this.target;
    // Unbinding a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the object's references to the views.
    target.labelView = null;
    target.buttonView = null;
    target.checkedBackgroundView = null;
    target.focusedBackgroundView = null;
    target.rootView = null;
  }
}
