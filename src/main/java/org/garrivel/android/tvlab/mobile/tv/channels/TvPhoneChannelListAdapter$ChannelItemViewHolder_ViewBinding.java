/*
 * Wires the child views of a channel list row into the fields of its ChannelItemViewHolder and
 * sends details-button clicks to that holder. Unbind undoes all of this. The constructor looks up
 * each view by id in the row and fails if a required view is missing or has the wrong type. Unbind
 * clears the fields and the click listener, and it can run only once for each binding because a
 * second call throws.
 */
package org.garrivel.android.tvlab.mobile.tv.channels;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvPhoneChannelListAdapter$ChannelItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind so that the holder's fields can be set to null; unbind then nulls this
   * field, which is how a second unbind is detected.
   */
  private TvPhoneChannelListAdapter.ChannelItemViewHolder target;

  /**
   * Kept apart from the holder's mDetailsButton field so that unbind can still remove the click
   * listener after it has cleared that field.
   */
  private View detailsButtonView;

  public TvPhoneChannelListAdapter$ChannelItemViewHolder_ViewBinding(final TvPhoneChannelListAdapter.ChannelItemViewHolder target, View source) {
    this.target = target;

    View view;
    target.mFavoriteStarView = Utils.findRequiredView(source, R.id.tv_channel_item_favorite_star, "field 'mFavoriteStarView'");
    target.mAudioIndicatorView = Utils.findRequiredView(source, R.id.tv_channel_item_audio_indicator, "field 'mAudioIndicatorView'");
    target.mChannelLogoView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_logo, "field 'mChannelLogoView'", ImageView.class);
    target.mChannelNumberView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_channel_number, "field 'mChannelNumberView'", TextView.class);
    target.mChannelTitleViewTop = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_channel_title, "field 'mChannelTitleViewTop'", TextView.class);
    target.mChannelTitleViewCenter = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_channel_title_center, "field 'mChannelTitleViewCenter'", TextView.class);
    target.mProgramItemDescriptionView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_program_item_description, "field 'mProgramItemDescriptionView'", TextView.class);
    target.mProgramItemProgressView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_program_item_progress, "field 'mProgramItemProgressView'", ProgressBar.class);
    // The description names both the field and the click method, so a missing details button is
    // reported with both of its uses.
    view = Utils.findRequiredView(source, R.id.tv_channel_item_details_button, "field 'mDetailsButton' and method 'onDetailsButtonClick'");
    target.mDetailsButton = Utils.castView(view, R.id.tv_channel_item_details_button, "field 'mDetailsButton'", ImageButton.class);
    detailsButtonView = view;
    // The debouncing listener ignores further clicks until the main thread has re-enabled it, so
    // taps in quick succession lead to a single onDetailsButtonClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDetailsButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    TvPhoneChannelListAdapter.ChannelItemViewHolder target = this.target;
    // Reading the field into a local and throwing on null makes unbind single-use; the field is
    // cleared before the views so the binding no longer holds the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFavoriteStarView = null;
    target.mAudioIndicatorView = null;
    target.mChannelLogoView = null;
    target.mChannelNumberView = null;
    target.mChannelTitleViewTop = null;
    target.mChannelTitleViewCenter = null;
    target.mProgramItemDescriptionView = null;
    target.mProgramItemProgressView = null;
    target.mDetailsButton = null;

    // Removing the listener drops the anonymous listener, which captured the holder.
    detailsButtonView.setOnClickListener(null);
    detailsButtonView = null;
  }
}
