/*
 * Holds the views of one program header row and implements the view side of the contract by
 * writing text, images and visibility into them. The constructor binds the views and tags the row
 * with this holder. A details button click first notifies the listener and the presenter, which
 * may change the block's visibility, and only then picks the arrow icon from the resulting state.
 * The section setters return this holder so the presenter can chain them.
 */
package org.garrivel.android.tvlab.mobile.tv.schedule;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.GridLayoutManagerNoScroll;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramCredit;
import org.garrivel.android.tvlab.tv.guide.program.TvProgramPhotoGalleryAdapter;

public class TvProgramDataViewHolder extends MvpBaseView
        implements TvProgramDataContract.View {

    public interface Listener {

        void onDetailsBlockToggle();
    }

    /**
     * May be null, in which case clicks reach only the presenter.
     */
    private final Listener listener;

    /**
     * Set through setPresenter after construction. Until then a details click changes only the
     * icon.
     */
    private TvProgramDataContract.Presenter presenter;

    @BindView(R.id.tv_program_data_logo)
    ImageView mChannelLogoView;

    @BindView(R.id.tv_program_data_channel_title)
    TextView mChannelTitleView;

    @BindView(R.id.tv_program_data_program_item_description)
    TextView mProgramItemDescriptionView;

    @BindView(R.id.tv_program_data_details_button)
    ImageButton mDetailsButton;

    @BindView(R.id.tv_program_data_details_block)
    ViewGroup mDetailsBlock;

    @BindView(R.id.tv_program_digest_line_short_data)
    TextView mCompactDigest;

    @BindView(R.id.tv_program_roles_short)
    TextView mRolesShort;

    @BindView(R.id.tv_program_details)
    TextView mDetailsView;

    @BindView(R.id.tv_program_description)
    TextView mDescriptionView;

    @BindView(R.id.tv_program_digest_gallery)
    RecyclerView mPhotoGallery;

    @OnClick(R.id.tv_program_data_details_button)
    void onDetailsButtonClick() {
        if (listener != null) {
            listener.onDetailsBlockToggle();
        }
        if (presenter != null) {
            presenter.onDetailsBlockToggle();
        }
        // The icon is chosen after the presenter has run, so it reflects the new state: up when
        // the block is now visible, down otherwise.
        mDetailsButton.setBackgroundResource(
                isDetailsBlockShown() ?
                    R.drawable.telecola_ic_up_4x :
                    R.drawable.telecola_ic_down_4x
        );
        mDetailsButton.invalidate();
    }

    TvProgramDataViewHolder(View view, Listener listener) {
        super(view.getContext());
        this.listener = listener;
        // Binding must come before any use of a field below, since every annotated view stays null
        // until then.
        ButterKnife.bind(this, view);
        // Mark container view with holder object
        view.setTag(this);
        // Phones start with the details button visible. A later showDetailsToggle call still
        // decides its final visibility.
        if (Utils.isPhoneDevice(view.getContext())) {
            mDetailsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showHeader(Uri logoUri, String numberString, String title, String
            description, int percentProgress) {
        // Any exception while starting the logo load is swallowed, so the title and description
        // below are still set.
        try {
            Glide.with(mContext).load(logoUri).into(mChannelLogoView);
        } catch (Exception e) {
            // Logo is optional, ignore loading failures
        }
        mChannelTitleView.setText(title);
        mProgramItemDescriptionView.setText(description);
    }

    @Override
    public void showDetailsToggle(boolean show) {
        mDetailsButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isDetailsBlockShown() {
        // The block's visibility is the only record of whether details are open. No separate flag
        // is kept.
        return mDetailsBlock.getVisibility() == View.VISIBLE;
    }

    @Override
    public void resetDetailsBlock() {
        // Only restores the down arrow. Hiding the block itself is done by
        // showDetailsBlock(false).
        mDetailsButton.setBackgroundResource(R.drawable.telecola_ic_down_4x);
    }

    @Override
    public TvProgramDataViewHolder showDetailsBlock(boolean show) {
        mDetailsBlock.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public TvProgramDataViewHolder showCompactDigestExtract(String digest) {
        // Unlike the other section setters, this one has no null branch and always writes the
        // text.
        mCompactDigest.setText(digest);
        return this;
    }

    @Override
    public TvProgramDataViewHolder showCompactCredits(String spannable) {
        if (spannable != null) {
            mRolesShort.setText(spannable);
            mRolesShort.setVisibility(View.VISIBLE);
        } else {
            mRolesShort.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public TvProgramDataViewHolder showDescription(String description) {
        if (description != null) {
            mDescriptionView.setVisibility(View.VISIBLE);
            mDescriptionView.setText(description);
        } else {
            mDescriptionView.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public TvProgramDataViewHolder showPhotoGallery(List<TvProgramCredit> credits) {
        if (credits == null) {
            // A missing credit list uses INVISIBLE rather than GONE, so the gallery keeps its
            // space in the layout while the other empty sections collapse.
            mPhotoGallery.setVisibility(View.INVISIBLE);
        } else {
            // Each call installs a fresh two-column grid and a new adapter for the given credits.
            mPhotoGallery.setLayoutManager(new GridLayoutManagerNoScroll(
                    mContext,
                    2
            ));
            mPhotoGallery.setAdapter(new TvProgramPhotoGalleryAdapter(mContext, credits));
            mPhotoGallery.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public TvProgramDataViewHolder showDetails(String details) {
        if (details != null) {
            mDetailsView.setVisibility(View.VISIBLE);
            mDetailsView.setText(details);
        } else {
            mDetailsView.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public AlertDialog showError(int messageId, DialogInterface.OnClickListener... actions) {
        return null;
    }

    @Override
    public AlertDialog showError(String message, DialogInterface.OnClickListener... actions) {
        return null;
    }

    @Override
    public void showProgress(int messageId) {

    }

    @Override
    public void logout() {

    }

    public void setPresenter(TvProgramDataContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void dismissProgress() {

    }
}
