/*
 * Shows the detail card of the listing item the presenter binds, and lets the remote start
 * playback, go back or scroll. onCreateView inflates the layout, then creates a new presenter with
 * an inner MvpView through which it pushes one of three things: a full listing item, a video row
 * that overlays the card, or an error banner. The field item, set by those calls, decides whether
 * the enter key is consumed and whether a video row may overlay the card. Every bind fills both
 * the table and the line layouts, and two business rule flags decide which one shows.
 */
package org.garrivel.android.tvlab.vod.guide.digest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPaneFragment;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.garrivel.android.tvlab.vod.domain.model.VodPhotoGalleryItem;

/**
 * Accordion pane showing the card ("digest") of the VOD item highlighted in the listing: poster,
 * title, data (as a table or as lines), credits with their photos and the description.
 * <p>
 * Enter starts the item's playback; back returns to the listing.
 */
public class VodGuideDigestFragment extends BaseAccordionPaneFragment<VodGuideDigestContract.Presenter> {

    /**
     * These fields are set by ButterKnife.bind in onCreateView, and the MvpView callbacks check
     * titleView or digestScrollView for null before touching views.
     */
    @BindView(R.id.vod_guide_digest_scroll)
    View digestScrollView;
    @BindView(R.id.vod_guide_digest_block)
    View digestBlockView;
    @BindView(R.id.vod_guide_digest_poster_image)
    ImageView posterView;
    @BindView(R.id.vod_guide_digest_poster_frame)
    View posterContainerView;
    @BindView(R.id.vod_guide_digest_title)
    TextView titleView;
    /**
     * The table group and the lines group (734) hold two layouts of the same data.
     */
    @BindView(R.id.vod_guide_digest_table)
    Group dataTableView;
    @BindView(R.id.vod_guide_digest_genres)
    TextView genresView;
    @BindView(R.id.vod_guide_digest_country)
    TextView countryView;
    @BindView(R.id.vod_guide_digest_duration)
    TextView durationView;
    @BindView(R.id.vod_guide_digest_year)
    TextView yearView;
    @BindView(R.id.vod_guide_digest_credits)
    TextView creditsListView;
    @BindView(R.id.vod_guide_digest_credits_photo_gallery)
    RecyclerView creditsPhotoGallery;
    @BindView(R.id.vod_guide_digest_audio_tracks)
    TextView audioTracksView;
    @BindView(R.id.vod_guide_digest_caption_tracks)
    TextView captionTracksView;
    @BindView(R.id.vod_guide_digest_line_1st)
    View dataLines1stBlockView;
    @BindView(R.id.vod_guide_digest_line_2nd)
    View dataLines2ndBlockView;
    @BindView(R.id.vod_guide_digest_lines)
    Group dataLinesView;
    @BindView(R.id.vod_guide_digest_line_short_data)
    TextView dataLineShortDetailsView;
    @BindView(R.id.vod_guide_digest_line_quality)
    TextView dataLineQualityView;
    @BindView(R.id.vod_guide_digest_line_age)
    TextView dataLineAgeView;
    @BindView(R.id.vod_guide_digest_line_kinopoisk_logo)
    View dataLineKinopoiskLogoView;
    @BindView(R.id.vod_guide_digest_line_kinopoisk_rate)
    TextView dataLineKinopoiskRateView;
    @BindView(R.id.vod_guide_digest_line_imdb_logo)
    View dataLineImdbLogoView;
    @BindView(R.id.vod_guide_digest_line_imdb_rate)
    TextView dataLineImdbRateView;
    @BindView(R.id.vod_guide_digest_line_duration)
    TextView dataLineDurationView;
    @BindView(R.id.vod_guide_digest_line_audio_tracks)
    TextView dataLineAudioTracksView;
    @BindView(R.id.vod_guide_digest_line_caption_tracks)
    TextView dataLineCaptionTracksView;
    @BindView(R.id.vod_guide_digest_description)
    TextView descriptionView;

    /** Scroll step of the description for the up/down keys, in pixels. */
    private static final int SCROLL_STEP_DP = 48;

    /**
     * The adapter lives as long as the fragment, and each onCreateView attaches it to the newly
     * inflated gallery.
     */
    private final PhotoGalleryAdapter galleryAdapter = new PhotoGalleryAdapter();

    /** The item shown; an episode selected in the series pane is shown over it. */
    private VodGuideListingItem item;

    /**
     * The presenter is created only after binding, because its view callbacks write the bound
     * fields, and each view creation replaces it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vod_guide_digest_fragment, container, false);
        ButterKnife.bind(this, view);

        creditsPhotoGallery.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        creditsPhotoGallery.setAdapter(galleryAdapter);

        // table or lines, as the business rules choose; nothing is shown before the first item
        dataTableView.setVisibility(View.GONE);
        dataLinesView.setVisibility(View.GONE);
        // INVISIBLE hides the card but still reserves its layout space until bind or
        // showNoDataBanner makes it visible.
        digestBlockView.setVisibility(View.INVISIBLE);

        // The navigation bus comes from the accordion base class.
        presenter = new VodGuideDigestPresenter(new MvpView(), accordionNavigationBus);

        return view;
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the base class handles onStop.
        presenter.stop();
        super.onStop();
    }

    // The card has no cursor: focus changes need no redraw.

    @Override
    public void onFocusReceived() {
    }

    @Override
    public void onFocusReleased() {
    }

    // region Key handling

    /**
     * Center and enter start the playback (on key up), back returns to the listing unless a
     * movie plays, up and down scroll the card.
     */
    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        // Returning true consumes the key, while false lets other handlers see it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only key up starts playback, so key down returns false. With no item, whether
                // before the first bind or after the error banner, the key is not consumed.
                if (presenter != null && item != null && event.getAction() == KeyEvent.ACTION_UP) {
                    presenter.handleActionDpadKey();
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_BACK:
                // Back key down, and back without a presenter, are swallowed with no action, so
                // only key up reaches the presenter, whose answer decides consumption.
                if (presenter == null || event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                return presenter.handleExitDpadKey();
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Scrolling happens on every key down, so a held key keeps scrolling through its
                // repeated down events.
                if (digestScrollView != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The step is the constant scaled by screen density, for example 48 × 2.0 = 96
                    // pixels.
                    int step = Math.round(SCROLL_STEP_DP * getResources().getDisplayMetrics().density);
                    digestScrollView.scrollBy(0, keyCode == KeyEvent.KEYCODE_DPAD_UP ? -step : step);
                }
                // Up and down are always consumed, even when the scroll view is missing or the
                // event is key up.
                return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses are never consumed here.
        return false;
    }
    // endregion

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text sets the row to GONE, so it takes no layout space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static String join(List<String> list) {
        // A null or empty list gives null, which setText turns into a hidden row; for example
        // ["English", "French"] becomes "English, French".
        return list == null || list.isEmpty() ? null : TextUtils.join(", ", list);
    }

    private String formatDuration(Long millis) {
        // A null, zero or negative duration gives null and hides the row; 5,430,000 ms becomes 90
        // minutes because the seconds are truncated.
        return millis != null && millis > 0
                ? getString(R.string.vod_duration_minutes, TimeUnit.MILLISECONDS.toMinutes(millis))
                : null;
    }

    private void showPoster(android.net.Uri poster) {
        // Without a poster the whole frame is hidden, and a failed load shows the placeholder
        // instead.
        if (poster != null) {
            posterContainerView.setVisibility(View.VISIBLE);
            Glide.with(posterView.getContext())
                    .load(poster)
                    .placeholder(R.drawable.vod_poster_placeholder)
                    .error(R.drawable.vod_poster_placeholder)
                    .into(posterView);
        } else {
            posterContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * The presenter's only way to reach the card; each method writes the fragment's fields and
     * views.
     */
    private class MvpView extends MvpBaseView implements VodGuideDigestContract.View {

        MvpView() {
            super(VodGuideDigestFragment.this.getContext());
        }

        @Override
        public void bind(VodGuideListingItem listingItem) {
            if (!isAdded()) return;   // the fragment is gone (an answer that came late)
            // item is stored first because it gates the enter key and the video row overlay.
            item = listingItem;
            digestBlockView.setVisibility(View.VISIBLE);
            // A new item always starts at the top of the card.
            digestScrollView.scrollTo(0, 0);

            titleView.setText(listingItem.getTitle());
            showPoster(listingItem.getPoster());

            // Genres come from the presenter, not from the listing item.
            String genres = presenter.getGenresListString();
            // Duration and track strings are computed once and shared by the table and the lines.
            String duration = formatDuration(listingItem.getDurationMillis());
            String audioTracks = join(listingItem.getAudioTrackTitles());
            String captionTracks = join(listingItem.getCaptionTrackTitles());

            // table
            setText(genresView, genres);
            setText(countryView, listingItem.getCountry());
            setText(durationView, duration);
            setText(yearView, listingItem.getYear());
            setText(audioTracksView, audioTracks);
            setText(captionTracksView, captionTracks);

            // lines
            List<String> shortData = new ArrayList<>();
            // Present parts are joined in order year, country, genres; for example "1999",
            // "France" and "Drama" give "1999 · France · Drama".
            if (!TextUtils.isEmpty(listingItem.getYear())) shortData.add(listingItem.getYear());
            if (!TextUtils.isEmpty(listingItem.getCountry())) shortData.add(listingItem.getCountry());
            if (!TextUtils.isEmpty(genres)) shortData.add(genres);
            setText(dataLineShortDetailsView, shortData.isEmpty() ? null : TextUtils.join(" · ", shortData));
            setText(dataLineQualityView, listingItem.getQuality());
            setText(dataLineAgeView, listingItem.getAgeLimit());
            setText(dataLineKinopoiskRateView, listingItem.getKinopoiskRate());
            // This must follow setText, because each rating logo copies the visibility of its
            // value row.
            dataLineKinopoiskLogoView.setVisibility(dataLineKinopoiskRateView.getVisibility());
            setText(dataLineImdbRateView, listingItem.getImdbRate());
            dataLineImdbLogoView.setVisibility(dataLineImdbRateView.getVisibility());
            setText(dataLineDurationView, duration);
            setText(dataLineAudioTracksView, audioTracks);
            setText(dataLineCaptionTracksView, captionTracks);

            // The two flags are read independently, so both groups or neither may show.
            dataTableView.setVisibility(BusinessRule.OPTION_MOVIE_DATA_TABLE.yes() ? View.VISIBLE : View.GONE);
            dataLinesView.setVisibility(BusinessRule.OPTION_MOVIE_DATA_LINES.yes() ? View.VISIBLE : View.GONE);

            // credits and their photos
            setText(creditsListView, presenter.getCreditListString());
            // Only a null gallery hides the strip; an empty list keeps it visible with no photos.
            List<VodPhotoGalleryItem> gallery = presenter.getCreditGalleryItems();
            galleryAdapter.setItems(gallery);
            creditsPhotoGallery.setVisibility(gallery != null ? View.VISIBLE : View.GONE);

            setText(descriptionView, listingItem.getDescription());
        }

        /**
         * Ignored while views are unbound or before a listing item is bound, which includes after
         * the error banner.
         */
        @Override
        public void bind(VodItemContentGenericItem contentItem) {
            // An episode (not a season header) of the shown item: its poster, duration and
            // description stand in for the item's own.
            if (titleView == null || item == null || !(contentItem instanceof VodItemContentListItem)) return;
            VodItemContentListItem video = (VodItemContentListItem) contentItem;

            // An empty video title keeps the item title; otherwise "Show" and "Pilot" give "Show.
            // Pilot".
            titleView.setText(TextUtils.isEmpty(video.getTitle())
                    ? item.getTitle() : item.getTitle() + ". " + video.getTitle());
            // Genres, year, credits and the other rows keep the item's values; only title, poster,
            // duration and description change.
            showPoster(video.getPosterUri() != null ? video.getPosterUri() : item.getPoster());
            // The item duration is used only when the video's duration is null, so a zero video
            // duration hides the row.
            String duration = formatDuration(video.getDurationMillis() != null
                    ? video.getDurationMillis() : item.getDurationMillis());
            setText(durationView, duration);
            setText(dataLineDurationView, duration);
            setText(descriptionView, !TextUtils.isEmpty(video.getDescription())
                    ? video.getDescription() : item.getDescription());
        }

        @Override
        public void showNoDataBanner(Throwable t) {
            if (titleView == null) return;
            // Clearing item makes enter unconsumed and video rows ignored until the next full
            // bind.
            item = null;
            digestBlockView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.vod_digest_no_data);
            posterContainerView.setVisibility(View.GONE);
            dataTableView.setVisibility(View.GONE);
            dataLinesView.setVisibility(View.GONE);
            creditsListView.setVisibility(View.GONE);
            creditsPhotoGallery.setVisibility(View.GONE);
            // The throwable's message takes the description row, and a null throwable or message
            // hides it.
            setText(descriptionView, t != null ? t.getMessage() : null);
        }
    }

    /**
     * Horizontal gallery of the credits' photos, each with the person's name.
     */
    private static class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.Holder> {

        private final List<VodPhotoGalleryItem> items = new ArrayList<>();

        /**
         * Entries are copied into the adapter's own list, and a null list empties the gallery; the
         * whole strip is then redrawn.
         */
        void setItems(List<VodPhotoGalleryItem> list) {
            items.clear();
            if (list != null) items.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vod_guide_digest_photo_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Each photo falls back to the poster placeholder while loading or on failure.
            VodPhotoGalleryItem galleryItem = items.get(position);
            holder.nameView.setText(galleryItem.getName());
            Glide.with(holder.photoView.getContext())
                    .load(galleryItem.getPhoto())
                    .placeholder(R.drawable.vod_poster_placeholder)
                    .error(R.drawable.vod_poster_placeholder)
                    .into(holder.photoView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView photoView;
            final TextView nameView;

            Holder(View view) {
                super(view);
                // Both views are looked up once per holder and reused when it is rebound.
                photoView = view.findViewById(R.id.vod_guide_digest_photo_image);
                nameView = view.findViewById(R.id.vod_guide_digest_photo_name);
            }
        }
    }
}
