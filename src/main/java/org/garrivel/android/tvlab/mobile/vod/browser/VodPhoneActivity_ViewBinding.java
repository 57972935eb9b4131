/*
 * Extends the toolbar binding. Construction runs the superclass binding first, then finds both
 * dock frames in the same source view. Unbind clears the docks and then delegates to the
 * superclass, so one call releases both layers.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.activity.ToolbarActivity_ViewBinding;

/**
 * Binds the docks of the phone VOD screen; the toolbar is bound by ToolbarActivity_ViewBinding.
 */
public class VodPhoneActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private VodPhoneActivity target;

  @UiThread
  public VodPhoneActivity_ViewBinding(VodPhoneActivity target) {
    // Without an explicit source, the whole window's decor view is searched, so the activity's
    // content must already be set or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VodPhoneActivity_ViewBinding(VodPhoneActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mVideoDock = Utils.findRequiredViewAsType(source, R.id.vod_phone_activity_video_dock, "field 'mVideoDock'", FrameLayout.class);
    target.mGuideDock = Utils.findRequiredViewAsType(source, R.id.vod_phone_activity_guide_dock, "field 'mGuideDock'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    VodPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoDock = null;
    target.mGuideDock = null;

    super.unbind();
  }
}
