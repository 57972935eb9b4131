/*
 * Binds the activity's overlay dock and video dock to their frame layouts after the toolbar
 * binding has run. unbind clears both fields before the toolbar binding clears its own, and a
 * second unbind throws.
 */
package org.garrivel.android.tvlab.mobile.tv;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.activity.ToolbarActivity_ViewBinding;

/**
 * Binds the docks of the phone TV guide; the toolbar is bound by ToolbarActivity_ViewBinding.
 */
public class TvGuidePhoneMainActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private TvGuidePhoneMainActivity target;

  @UiThread
  public TvGuidePhoneMainActivity_ViewBinding(TvGuidePhoneMainActivity target) {
    // Searches the window's decor view, so any view in the activity's whole layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TvGuidePhoneMainActivity_ViewBinding(TvGuidePhoneMainActivity target, View source) {
    // The toolbar fields are bound first, before the docks.
    super(target, source);

    this.target = target;

    target.mOverlayDock = Utils.findRequiredViewAsType(source, R.id.tv_guide_activity_overlay_dock, "field 'mOverlayDock'", FrameLayout.class);
    target.mVideoDock = Utils.findRequiredViewAsType(source, R.id.tv_guide_activity_video_dock, "field 'mVideoDock'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TvGuidePhoneMainActivity target = this.target;
    // target is null only after an earlier unbind, so a repeated call fails here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOverlayDock = null;
    target.mVideoDock = null;

    super.unbind();
  }
}
