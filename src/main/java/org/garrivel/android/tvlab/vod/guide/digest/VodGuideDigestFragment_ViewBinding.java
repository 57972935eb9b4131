/*
 * Binds the digest fragment's view fields to views in its inflated layout, then releases them. The
 * constructor looks up each view by resource id under the given root and assigns it directly onto
 * the fragment's fields. unbind clears those same fields and drops the fragment reference. The
 * constructor must run after the layout exists, and unbind may run only once per binding; a second
 * call throws.
 */
package org.garrivel.android.tvlab.vod.guide.digest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class VodGuideDigestFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. It stays non-null from construction until unbind, and
   * its being null is the only guard against unbinding twice.
   */
  private VodGuideDigestFragment target;

  /**
   * source must be a root that contains every id below. Each lookup is required, so a missing id
   * fails at once with an exception that names the field from the description string.
   */
  public VodGuideDigestFragment_ViewBinding(VodGuideDigestFragment target, View source) {
    this.target = target;

    // Plain findRequiredView leaves the field typed as View. findRequiredViewAsType also checks
    // that the found view is of the given class and fails if it is not.
    target.digestScrollView = Utils.findRequiredView(source, R.id.vod_guide_digest_scroll, "field 'digestScrollView'");
    target.digestBlockView = Utils.findRequiredView(source, R.id.vod_guide_digest_block, "field 'digestBlockView'");
    target.posterView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_poster_image, "field 'posterView'", ImageView.class);
    target.posterContainerView = Utils.findRequiredView(source, R.id.vod_guide_digest_poster_frame, "field 'posterContainerView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_title, "field 'titleView'", TextView.class);
    // dataTableView and dataLinesView are ConstraintLayout Groups, so a visibility change on
    // either applies to every view the group references in the layout.
    target.dataTableView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_table, "field 'dataTableView'", Group.class);
    target.genresView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_genres, "field 'genresView'", TextView.class);
    target.countryView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_country, "field 'countryView'", TextView.class);
    target.durationView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_duration, "field 'durationView'", TextView.class);
    target.yearView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_year, "field 'yearView'", TextView.class);
    target.creditsListView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_credits, "field 'creditsListView'", TextView.class);
    // The credits photo gallery is bound as a RecyclerView, so its adapter and layout manager have
    // to be set by the fragment, not here.
    target.creditsPhotoGallery = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_credits_photo_gallery, "field 'creditsPhotoGallery'", RecyclerView.class);
    target.audioTracksView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_audio_tracks, "field 'audioTracksView'", TextView.class);
    target.captionTracksView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_caption_tracks, "field 'captionTracksView'", TextView.class);
    // The first and second data-line blocks are bound as untyped Views, separate from the
    // dataLinesView Group declared two lines later.
    target.dataLines1stBlockView = Utils.findRequiredView(source, R.id.vod_guide_digest_line_1st, "field 'dataLines1stBlockView'");
    target.dataLines2ndBlockView = Utils.findRequiredView(source, R.id.vod_guide_digest_line_2nd, "field 'dataLines2ndBlockView'");
    target.dataLinesView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_lines, "field 'dataLinesView'", Group.class);
    target.dataLineShortDetailsView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_line_short_data, "field 'dataLineShortDetailsView'", TextView.class);
    target.dataLineQualityView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_line_quality, "field 'dataLineQualityView'", TextView.class);
    target.dataLineAgeView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_line_age, "field 'dataLineAgeView'", TextView.class);
    // The rating logos are untyped Views, each paired with the TextView holding its rate on the
    // following line.
    target.dataLineKinopoiskLogoView = Utils.findRequiredView(source, R.id.vod_guide_digest_line_kinopoisk_logo, "field 'dataLineKinopoiskLogoView'");
    target.dataLineKinopoiskRateView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_line_kinopoisk_rate, "field 'dataLineKinopoiskRateView'", TextView.class);
    target.dataLineImdbLogoView = Utils.findRequiredView(source, R.id.vod_guide_digest_line_imdb_logo, "field 'dataLineImdbLogoView'");
    target.dataLineImdbRateView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_line_imdb_rate, "field 'dataLineImdbRateView'", TextView.class);
    target.dataLineDurationView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_line_duration, "field 'dataLineDurationView'", TextView.class);
    target.dataLineAudioTracksView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_line_audio_tracks, "field 'dataLineAudioTracksView'", TextView.class);
    target.dataLineCaptionTracksView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_line_caption_tracks, "field 'dataLineCaptionTracksView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.vod_guide_digest_description, "field 'descriptionView'", TextView.class);
  }

  /**
   * Unbind releases the fragment's references to the views, so the view hierarchy can be collected
   * while the fragment instance outlives it.
   */
  @Override
  public void unbind() {
    VodGuideDigestFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so even a repeated call made while clearing is still
    // underway hits the guard above.
    this.target = null;

    // This list must mirror the constructor field for field. A field that is bound but not cleared
    // here keeps a reference to the old view after unbind.
    target.digestScrollView = null;
    target.digestBlockView = null;
    target.posterView = null;
    target.posterContainerView = null;
    target.titleView = null;
    target.dataTableView = null;
    target.genresView = null;
    target.countryView = null;
    target.durationView = null;
    target.yearView = null;
    target.creditsListView = null;
    target.creditsPhotoGallery = null;
    target.audioTracksView = null;
    target.captionTracksView = null;
    target.dataLines1stBlockView = null;
    target.dataLines2ndBlockView = null;
    target.dataLinesView = null;
    target.dataLineShortDetailsView = null;
    target.dataLineQualityView = null;
    target.dataLineAgeView = null;
    target.dataLineKinopoiskLogoView = null;
    target.dataLineKinopoiskRateView = null;
    target.dataLineImdbLogoView = null;
    target.dataLineImdbRateView = null;
    target.dataLineDurationView = null;
    target.dataLineAudioTracksView = null;
    target.dataLineCaptionTracksView = null;
    target.descriptionView = null;
  }
}
