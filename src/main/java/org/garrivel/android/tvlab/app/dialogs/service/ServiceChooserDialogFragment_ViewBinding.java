/*
 * Butter Knife binding for the service chooser dialog. The constructor finds the header TextView
 * and the ListView in the given view and stores them into the fragment's fields, and unbind()
 * clears them.
 */
package org.garrivel.android.tvlab.app.dialogs.service;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

/**
 * Binds the header and the list of the service chooser layout.
 */
public class ServiceChooserDialogFragment_ViewBinding implements Unbinder {
  private ServiceChooserDialogFragment target;

  @UiThread
  public ServiceChooserDialogFragment_ViewBinding(ServiceChooserDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field in the message.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.service_chooser_menu_title, "field 'headerView'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.service_chooser_menu_list, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceChooserDialogFragment target = this.target;
    // A second unbind finds target already null and throws. Nulling the fields afterwards leaves
    // the fragment holding no views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.listView = null;
  }
}
