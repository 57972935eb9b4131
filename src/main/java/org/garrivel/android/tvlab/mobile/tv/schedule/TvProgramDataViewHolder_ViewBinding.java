/*
 * Connects TvProgramDataViewHolder to its layout. The constructor finds each view by id inside the
 * source view, checks its type, writes it into the holder's package-private fields and routes
 * details button clicks to onDetailsButtonClick. unbind reverses this by clearing every field and
 * the click listener, and it may run only once per binding.
 */
package org.garrivel.android.tvlab.mobile.tv.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvProgramDataViewHolder_ViewBinding implements Unbinder {
  private TvProgramDataViewHolder target;

  private View detailsButtonView;

  public TvProgramDataViewHolder_ViewBinding(final TvProgramDataViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, and the
    // message names the field.
    target.mChannelLogoView = Utils.findRequiredViewAsType(source, R.id.tv_program_data_logo, "field 'mChannelLogoView'", ImageView.class);
    target.mChannelTitleView = Utils.findRequiredViewAsType(source, R.id.tv_program_data_channel_title, "field 'mChannelTitleView'", TextView.class);
    target.mProgramItemDescriptionView = Utils.findRequiredViewAsType(source, R.id.tv_program_data_program_item_description, "field 'mProgramItemDescriptionView'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.tv_program_data_details_button, "field 'mDetailsButton' and method 'onDetailsButtonClick'");
    target.mDetailsButton = Utils.castView(view, R.id.tv_program_data_details_button, "field 'mDetailsButton'", ImageButton.class);
    // Kept so unbind can detach the click listener after the holder's field is cleared.
    detailsButtonView = view;
    // The debouncing listener drops repeated clicks until it is re-enabled on the next main-thread
    // pass, so one tap toggles the block once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDetailsButtonClick();
      }
    });
    target.mDetailsBlock = Utils.findRequiredViewAsType(source, R.id.tv_program_data_details_block, "field 'mDetailsBlock'", ViewGroup.class);
    target.mCompactDigest = Utils.findRequiredViewAsType(source, R.id.tv_program_digest_line_short_data, "field 'mCompactDigest'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.tv_program_description, "field 'mDescriptionView'", TextView.class);
    target.mPhotoGallery = Utils.findRequiredViewAsType(source, R.id.tv_program_digest_gallery, "field 'mPhotoGallery'", RecyclerView.class);
    target.mRolesShort = Utils.findRequiredViewAsType(source, R.id.tv_program_roles_short, "field 'mRolesShort'", TextView.class);
    target.mDetailsView = Utils.findRequiredViewAsType(source, R.id.tv_program_details, "field 'mDetailsView'", TextView.class);
  }

  @Override
  public void unbind() {
    TvProgramDataViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChannelLogoView = null;
    target.mChannelTitleView = null;
    target.mProgramItemDescriptionView = null;
    target.mDetailsButton = null;
    target.mDetailsBlock = null;
    target.mCompactDigest = null;
    target.mDescriptionView = null;
    target.mPhotoGallery = null;
    target.mRolesShort = null;
    target.mDetailsView = null;

    detailsButtonView.setOnClickListener(null);
    detailsButtonView = null;
  }
}
