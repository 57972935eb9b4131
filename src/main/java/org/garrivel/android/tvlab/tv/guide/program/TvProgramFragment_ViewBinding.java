/*
 * Connects the program pane's fragment to its inflated layout. The constructor looks up each view
 * by id and stores it directly into the fragment's fields, and unbind clears the same fields.
 * Because the fields are assigned directly, they must be visible from this package rather than
 * private. Until unbind runs, every field refers to a view of the layout passed to the
 * constructor.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

/**
 * Binds the program pane fields. Every lookup is required, so a layout missing one of these ids
 * fails here at construction rather than later with a null field.
 */
public class TvProgramFragment_ViewBinding implements Unbinder {
  private TvProgramFragment target;

  public TvProgramFragment_ViewBinding(TvProgramFragment target, View source) {
    this.target = target;

    // Lookups run in field order, so when several ids are missing, the first one in this list is
    // reported, named by its description string.
    target.mFocusIndicator = Utils.findRequiredView(source, R.id.tv_program_focus_indicator, "field 'mFocusIndicator'");
    // The AsType lookups also cast to the given class, so a layout view of another type fails
    // here, with the field named, instead of with a cast error later.
    target.mGeneralProgressModalView = Utils.findRequiredViewAsType(source, R.id.tv_program_general_progress, "field 'mGeneralProgressModalView'", ProgressModalView.class);
    target.mPosterViewSwitcher = Utils.findRequiredViewAsType(source, R.id.tv_program_picture, "field 'mPosterViewSwitcher'", ViewSwitcher.class);
    target.mContentsScroll = Utils.findRequiredViewAsType(source, R.id.tv_program_scroll, "field 'mContentsScroll'", ScrollView.class);
    target.mContentsContainer = Utils.findRequiredViewAsType(source, R.id.tv_program_contents, "field 'mContentsContainer'", ViewGroup.class);
    target.mNoDataBanner = Utils.findRequiredView(source, R.id.tv_program_no_data_banner, "field 'mNoDataBanner'");
    target.mSearchButton = Utils.findRequiredViewAsType(source, R.id.tv_program_search_button, "field 'mSearchButton'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_program_title, "field 'mTitleView'", TextView.class);
    target.mDetailsView = Utils.findRequiredViewAsType(source, R.id.tv_program_details, "field 'mDetailsView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.tv_program_description, "field 'mDescriptionView'", TextView.class);
    target.mBeginTimeView = Utils.findRequiredViewAsType(source, R.id.tv_program_begin_time, "field 'mBeginTimeView'", TextView.class);
    target.mEndTimeDateView = Utils.findRequiredViewAsType(source, R.id.tv_program_end_time_date, "field 'mEndTimeDateView'", TextView.class);
    target.mWeekDaysListView = Utils.findRequiredViewAsType(source, R.id.tv_program_week_days, "field 'mWeekDaysListView'", RecyclerView.class);
    target.mRecordIndicatorView = Utils.findRequiredView(source, R.id.tv_program_status_record, "field 'mRecordIndicatorView'");
    target.mLiveIndicatorView = Utils.findRequiredView(source, R.id.tv_program_status_live, "field 'mLiveIndicatorView'");
    target.mTimeProgressView = Utils.findRequiredViewAsType(source, R.id.tv_program_progress, "field 'mTimeProgressView'", ProgressBar.class);
    target.mPhotoGallery = Utils.findRequiredViewAsType(source, R.id.tv_program_digest_gallery, "field 'mPhotoGallery'", RecyclerView.class);
    target.mVideoQualityView = Utils.findRequiredViewAsType(source, R.id.tv_program_top_banner_video_quality, "field 'mVideoQualityView'", TextView.class);
    target.mAgeLimitationView = Utils.findRequiredViewAsType(source, R.id.tv_program_top_banner_age_limitation, "field 'mAgeLimitationView'", TextView.class);
    target.mKinopoiskLogoView = Utils.findRequiredViewAsType(source, R.id.tv_program_digest_top_banner_kinopoisk_logo, "field 'mKinopoiskLogoView'", ImageView.class);
    target.mKinopoiskRateView = Utils.findRequiredViewAsType(source, R.id.tv_program_digest_top_banner_kinopoisk_rate, "field 'mKinopoiskRateView'", TextView.class);
    target.mImdbLogoView = Utils.findRequiredViewAsType(source, R.id.tv_program_top_banner_imdb_logo, "field 'mImdbLogoView'", ImageView.class);
    target.mImdbRateView = Utils.findRequiredViewAsType(source, R.id.tv_program_top_banner_imdb_rate, "field 'mImdbRateView'", TextView.class);
    target.mCompactDigest = Utils.findRequiredViewAsType(source, R.id.tv_program_digest_line_short_data, "field 'mCompactDigest'", TextView.class);
    target.mRolesShort = Utils.findRequiredViewAsType(source, R.id.tv_program_roles_short, "field 'mRolesShort'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared before the views are released, so a
    // second unbind finds null and throws instead of running twice.
    TvProgramFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the discarded view tree be garbage collected while the fragment
    // instance lives on, and makes any later use fail at once with a NullPointerException.
    target.mFocusIndicator = null;
    target.mGeneralProgressModalView = null;
    target.mPosterViewSwitcher = null;
    target.mContentsScroll = null;
    target.mContentsContainer = null;
    target.mNoDataBanner = null;
    target.mSearchButton = null;
    target.mTitleView = null;
    target.mDetailsView = null;
    target.mDescriptionView = null;
    target.mBeginTimeView = null;
    target.mEndTimeDateView = null;
    target.mWeekDaysListView = null;
    target.mRecordIndicatorView = null;
    target.mLiveIndicatorView = null;
    target.mTimeProgressView = null;
    target.mPhotoGallery = null;
    target.mVideoQualityView = null;
    target.mAgeLimitationView = null;
    target.mKinopoiskLogoView = null;
    target.mKinopoiskRateView = null;
    target.mImdbLogoView = null;
    target.mImdbRateView = null;
    target.mCompactDigest = null;
    target.mRolesShort = null;
  }
}
