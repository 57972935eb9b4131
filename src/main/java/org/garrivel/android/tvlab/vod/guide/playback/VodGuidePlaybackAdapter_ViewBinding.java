/*
 * Connects the playback adapter's eight view fields to views found by id in the source view, and
 * clears them all on unbind. Every lookup is required, so a missing id stops binding; six are also
 * checked against their class. unbind may run once, and a second call throws; after it the adapter
 * must not touch these fields.
 */
package org.garrivel.android.tvlab.vod.guide.playback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.video.exomedia.subtitle.SubtitleView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class VodGuidePlaybackAdapter_ViewBinding implements Unbinder {
  private VodGuidePlaybackAdapter target;

  @UiThread
  public VodGuidePlaybackAdapter_ViewBinding(VodGuidePlaybackAdapter target, View source) {
    this.target = target;

    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.vod_guide_playback_progress_indicator, "field 'mProgressIndicator'", ProgressModalView.class);
    target.mCaptionsView = Utils.findRequiredViewAsType(source, R.id.vod_guide_playback_caption_view, "field 'mCaptionsView'", SubtitleView.class);
    target.mHintTextView = Utils.findRequiredViewAsType(source, R.id.vod_guide_playback_video_hint, "field 'mHintTextView'", TextView.class);
    target.mMessageOverlay = Utils.findRequiredViewAsType(source, R.id.vod_guide_playback_message_overlay, "field 'mMessageOverlay'", TextView.class);
    target.mHealthMonitorLayout = Utils.findRequiredViewAsType(source, R.id.health_monitor_layout, "field 'mHealthMonitorLayout'", ViewGroup.class);
    target.mPlayerControllersAnchor = Utils.findRequiredViewAsType(source, R.id.vod_guide_playback_video_controls, "field 'mPlayerControllersAnchor'", ViewGroup.class);
    // findRequiredView returns a plain View, so the help overlay and popup anchor are checked only
    // for presence, not for a particular class.
    target.mHelpOverlay = Utils.findRequiredView(source, R.id.vod_guide_playback_help_overlay, "field 'mHelpOverlay'");
    target.mPopupMenuAnchor = Utils.findRequiredView(source, R.id.vod_guide_playback_popup_menu_anchor, "field 'mPopupMenuAnchor'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VodGuidePlaybackAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind stop at the check above instead
    // of running again.
    this.target = null;

    target.mProgressIndicator = null;
    target.mCaptionsView = null;
    target.mHintTextView = null;
    target.mMessageOverlay = null;
    target.mHealthMonitorLayout = null;
    target.mPlayerControllersAnchor = null;
    target.mHelpOverlay = null;
    target.mPopupMenuAnchor = null;
  }
}
