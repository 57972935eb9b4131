/*
 * Binds the category chooser dialog's list and logo views from a source view, and clears them on
 * unbind. Each lookup is required and typed, so a missing id or a view of another class fails
 * while binding. unbind may run only once; afterwards the dialog's two fields are null.
 */
package org.garrivel.android.tvlab.vod.guide.directory.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class CategoryChooserDialogFragment_ViewBinding implements Unbinder {
  private CategoryChooserDialogFragment target;

  @UiThread
  public CategoryChooserDialogFragment_ViewBinding(CategoryChooserDialogFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.category_chooser_menu_list, "field 'listView'", ListView.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.category_chooser_menu_logo, "field 'logoView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryChooserDialogFragment target = this.target;
    // The check makes a repeated unbind throw, since the first call nulls target right after it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.logoView = null;
  }
}
