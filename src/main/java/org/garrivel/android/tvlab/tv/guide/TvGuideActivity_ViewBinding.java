/*
 * Copies eight views of a TvGuideActivity layout into the activity's fields through Butterknife
 * and clears them again. The constructor keeps the target and fills each field from the given
 * source view. unbind nulls the same fields and drops the target, so a binding can be cleared once
 * only.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionGestureOverlay;

/**
 * Binds the guide activity fields. Every lookup is required, so a layout missing one of these ids
 * fails here at construction rather than later with a null field.
 */
public class TvGuideActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private TvGuideActivity target;

  public TvGuideActivity_ViewBinding(TvGuideActivity target, View source) {
    this.target = target;

    target.mGuideRootView = Utils.findRequiredViewAsType(source, R.id.tv_guide_activity_view, "field 'mGuideRootView'", AccordionGestureOverlay.class);
    target.mMainProgressIndicator = Utils.findRequiredViewAsType(source, R.id.tv_main_progress_indicator, "field 'mMainProgressIndicator'", ProgressModalView.class);
    target.mOverlayProgressIndicatorView = Utils.findRequiredViewAsType(source, R.id.tv_overlay_progress_indicator, "field 'mOverlayProgressIndicatorView'", ProgressBar.class);
    target.mCategoriesDock = Utils.findRequiredViewAsType(source, R.id.tv_categories_dock, "field 'mCategoriesDock'", ViewGroup.class);
    target.mChannelsDock = Utils.findRequiredViewAsType(source, R.id.tv_channels_dock, "field 'mChannelsDock'", ViewGroup.class);
    target.mScheduleDock = Utils.findRequiredViewAsType(source, R.id.tv_schedule_dock, "field 'mScheduleDock'", ViewGroup.class);
    target.mProgramDock = Utils.findRequiredViewAsType(source, R.id.tv_program_dock, "field 'mProgramDock'", ViewGroup.class);
    target.mAnimatedInput = Utils.findRequiredViewAsType(source, R.id.tv_channel_selection_input, "field 'mAnimatedInput'", TextView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local before the field is cleared, so the assignments below still reach the
    // activity.
    TvGuideActivity target = this.target;
    // A second unbind finds the target null and throws, so unbind must run at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGuideRootView = null;
    target.mMainProgressIndicator = null;
    target.mOverlayProgressIndicatorView = null;
    target.mCategoriesDock = null;
    target.mChannelsDock = null;
    target.mScheduleDock = null;
    target.mProgramDock = null;
    target.mAnimatedInput = null;
  }
}
