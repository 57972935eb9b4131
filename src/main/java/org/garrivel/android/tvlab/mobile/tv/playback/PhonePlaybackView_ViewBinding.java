/*
 * Connects PhonePlaybackView's four annotated fields to views found in a source view and wires the
 * expand button's click to onPresentationExpandMore. unbind clears those fields and the click
 * listener.
 */
package org.garrivel.android.tvlab.mobile.tv.playback;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.garrivel.android.tvlab.R;

public class PhonePlaybackView_ViewBinding implements Unbinder {
  private PhonePlaybackView target;

  /**
   * Keeps the clicked view so unbind can remove its listener after the target's fields are
   * cleared.
   */
  private View view7f0b02c1;

  public PhonePlaybackView_ViewBinding(PhonePlaybackView target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type. The quoted text
    // names the field in the error.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.phone_playback_view_video_view, "field 'mVideoView'", VideoView.class);
    target.mVideoControlsContainer = Utils.findRequiredViewAsType(source, R.id.phone_playback_view_video_controls_container, "field 'mVideoControlsContainer'", FrameLayout.class);
    target.mPopupMenuAnchor = Utils.findRequiredView(source, R.id.phone_playback_view_video_popup_menu_anchor, "field 'mPopupMenuAnchor'");
    view = Utils.findRequiredView(source, R.id.phone_playback_view_slide_presentation_expand_more, "field 'mPresentationExpandMoreButton' and method 'onPresentationExpandMore'");
    target.mPresentationExpandMoreButton = Utils.castView(view, R.id.phone_playback_view_slide_presentation_expand_more, "field 'mPresentationExpandMoreButton'", ImageButton.class);
    view7f0b02c1 = view;
    // ButterKnife's debouncing listener ignores extra clicks until the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPresentationExpandMore();
      }
    });
  }

  @Override
  public void unbind() {
    PhonePlaybackView target = this.target;
    // A second call throws because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mVideoControlsContainer = null;
    target.mPopupMenuAnchor = null;
    target.mPresentationExpandMoreButton = null;

    view7f0b02c1.setOnClickListener(null);
    view7f0b02c1 = null;
  }
}
