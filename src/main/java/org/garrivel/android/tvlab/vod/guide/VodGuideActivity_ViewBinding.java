/*
 * Connects the guide activity's root gesture overlay and its five dock containers to the layout
 * views with the matching ids, then clears those fields again in unbind. Each lookup fails with an
 * exception naming the field when the id is missing or holds a view of another type, so the layout
 * must contain all six.
 */
package org.garrivel.android.tvlab.vod.guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionGestureOverlay;

public class VodGuideActivity_ViewBinding implements Unbinder {
  private VodGuideActivity target;

  @UiThread
  public VodGuideActivity_ViewBinding(VodGuideActivity target) {
    // When only the activity is given, the lookups use its window's decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VodGuideActivity_ViewBinding(VodGuideActivity target, View source) {
    this.target = target;

    target.mGuideRootView = Utils.findRequiredViewAsType(source, R.id.vod_guide_activity_view, "field 'mGuideRootView'", AccordionGestureOverlay.class);
    target.mDirectoryDock = Utils.findRequiredViewAsType(source, R.id.vod_directory_dock, "field 'mDirectoryDock'", ViewGroup.class);
    target.mListingDock = Utils.findRequiredViewAsType(source, R.id.vod_listing_dock, "field 'mListingDock'", ViewGroup.class);
    target.mDigestDock = Utils.findRequiredViewAsType(source, R.id.vod_digest_dock, "field 'mDigestDock'", ViewGroup.class);
    target.mSeriesDock = Utils.findRequiredViewAsType(source, R.id.vod_series_dock, "field 'mSeriesDock'", ViewGroup.class);
    target.mPlaybackDock = Utils.findRequiredViewAsType(source, R.id.vod_playback_dock, "field 'mPlaybackDock'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VodGuideActivity target = this.target;
    // A second unbind throws, because the first one sets target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGuideRootView = null;
    target.mDirectoryDock = null;
    target.mListingDock = null;
    target.mDigestDock = null;
    target.mSeriesDock = null;
    target.mPlaybackDock = null;
  }
}
