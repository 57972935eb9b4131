/*
 * Binds a TvPlaybackFragment to its inflated view. The constructor looks up each required child by
 * id, assigns it to the fragment's fields and wires two click handlers to fragment methods. unbind
 * undoes all of this and may be called only once per binding, because a second call throws. The
 * two views that carry listeners are kept in fields so unbind can detach their listeners.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class TvPlaybackFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the check there uses this to detect a repeat call.
   */
  private TvPlaybackFragment target;

  /**
   * Held only so unbind can remove the reget button's click listener.
   */
  private View view7f0901b2;

  /**
   * Held only so unbind can remove the restart button's click listener.
   */
  private View view7f0901cc;

  public TvPlaybackFragment_ViewBinding(final TvPlaybackFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired call fails when the id is absent from source, and the AsType form also
    // fails when the view is not of the given class. The quoted text names the field or method in
    // that error.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.tv_playback_exomedia_video_view, "field 'mVideoView'", VideoViewExtended.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.tv_playback_video_message_overlay, "field 'mMessageView'", TextView.class);
    target.mTransitMessageView = Utils.findRequiredViewAsType(source, R.id.tv_playback_video_transit_message_overlay, "field 'mTransitMessageView'", TextView.class);
    target.mPlaybackControllerAnchor = Utils.findRequiredViewAsType(source, R.id.tv_playback_controller, "field 'mPlaybackControllerAnchor'", ViewGroup.class);
    target.mBottomSheet = Utils.findRequiredViewAsType(source, R.id.tv_playback_bottom_sheet, "field 'mBottomSheet'", ViewGroup.class);
    target.mPlayerStatsDisplay = Utils.findRequiredViewAsType(source, R.id.health_monitor_layout, "field 'mPlayerStatsDisplay'", ViewGroup.class);
    target.mPopupMenuAnchor = Utils.findRequiredView(source, R.id.tv_playback_popup_menu_anchor, "field 'mPopupMenuAnchor'");
    target.mMessageOverlayView = Utils.findRequiredViewAsType(source, R.id.tv_playback_message_overlay, "field 'mMessageOverlayView'", TextView.class);
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.tv_playback_progress_indicator, "field 'mProgressIndicator'", ProgressModalView.class);
    target.mLivePlayerHelpOverlay = Utils.findRequiredView(source, R.id.tv_live_playback_help_overlay, "field 'mLivePlayerHelpOverlay'");
    target.mArchivePlayerHelpOverlay = Utils.findRequiredView(source, R.id.tv_archive_playback_help_overlay, "field 'mArchivePlayerHelpOverlay'");
    // The same lookup is used for click targets, and the string names the handler method instead
    // of a field.
    view = Utils.findRequiredView(source, R.id.health_monitor_button_reget, "method 'onRegetClicked'");
    view7f0901b2 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a burst of taps calls
    // onRegetClicked once rather than queuing several reget requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRegetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.health_monitor_button_restart, "method 'onRestartClicked'");
    view7f0901cc = view;
    // Debounced in the same way, so a double tap does not trigger two restarts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRestartClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TvPlaybackFragment target = this.target;
    // Guards against a second unbind, which would find every field already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so any later call hits the check above.
    this.target = null;

    // Dropping these references keeps the fragment from holding views of a hierarchy that is being
    // torn down.
    target.mVideoView = null;
    target.mMessageView = null;
    target.mTransitMessageView = null;
    target.mPlaybackControllerAnchor = null;
    target.mBottomSheet = null;
    target.mPlayerStatsDisplay = null;
    target.mPopupMenuAnchor = null;
    target.mMessageOverlayView = null;
    target.mProgressIndicator = null;
    target.mLivePlayerHelpOverlay = null;
    target.mArchivePlayerHelpOverlay = null;

    // The anonymous listeners capture target, so they are removed to stop clicks from reaching the
    // fragment after unbind.
    view7f0901b2.setOnClickListener(null);
    view7f0901b2 = null;
    view7f0901cc.setOnClickListener(null);
    view7f0901cc = null;
  }
}
