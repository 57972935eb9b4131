/*
 * Binds the directory pane fragment's list and provider logo views from a source view, and clears
 * them again on unbind. Both lookups are required and typed, so a layout without either id, or
 * with a view of another class under it, fails while binding. After unbind both fragment fields
 * are null and must not be used.
 */
package org.garrivel.android.tvlab.vod.guide.directory;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class VodGuideDirectoryFragment_ViewBinding implements Unbinder {
  private VodGuideDirectoryFragment target;

  @UiThread
  public VodGuideDirectoryFragment_ViewBinding(VodGuideDirectoryFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.vod_directory_list, "field 'listView'", RecyclerView.class);
    target.providerLogoView = Utils.findRequiredViewAsType(source, R.id.vod_directory_logo, "field 'providerLogoView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VodGuideDirectoryFragment target = this.target;
    // A second unbind throws here, because target is cleared just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.providerLogoView = null;
  }
}
