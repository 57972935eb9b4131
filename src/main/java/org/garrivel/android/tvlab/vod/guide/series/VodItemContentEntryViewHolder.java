/*
 * Binds one video row of a series list from the generic item it is given, cast to a list item, so
 * the adapter must route only video items to this holder. The same holder serves two layouts:
 * views absent from the plain layout come back null from findViewById, and bind skips each null
 * view, so description, duration and poster are filled only in the extended layout. The title
 * colour comes from the adapter, chosen by the item's viewed flag.
 */
package org.garrivel.android.tvlab.vod.guide.series;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

/**
 * Video row of the series list. The plain layout holds the title only; the extended one also the
 * poster, description and duration. The title colour tells watched videos apart.
 */
class VodItemContentEntryViewHolder extends DpadCursorItemViewHolder<VodItemContentGenericItem> {

    private final VodItemContentAdapter adapter;
    private final TextView titleView;
    private final ImageView posterView;
    private final TextView descriptionView;
    private final TextView durationView;

    VodItemContentEntryViewHolder(View itemView, VodItemContentAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        titleView = itemView.findViewById(R.id.vod_item_content_entry_title);
        posterView = itemView.findViewById(R.id.vod_item_content_entry_poster);
        descriptionView = itemView.findViewById(R.id.vod_item_content_entry_description);
        durationView = itemView.findViewById(R.id.vod_item_content_entry_duration);
    }

    @Override
    public void bind(VodItemContentGenericItem genericItem) {
        // A header or any other item type passed here throws ClassCastException.
        VodItemContentListItem item = (VodItemContentListItem) genericItem;
        titleView.setText(item.getTitle());
        titleView.setTextColor(item.isViewed()
                ? adapter.getWatchedSeriesTitleColor()
                : adapter.getNormalSeriesTitleColor());

        // extended layout only
        if (descriptionView != null) {
            descriptionView.setText(item.getDescription());
            // A null description hides the view so it takes no space; an empty string still leaves
            // it visible.
            descriptionView.setVisibility(item.getDescription() != null ? View.VISIBLE : View.GONE);
        }
        if (durationView != null) {
            Long millis = item.getDurationMillis();
            // Rounds down to whole minutes: 150000 ms shows 2. A zero, negative or absent duration
            // clears the text but leaves the view visible.
            durationView.setText(millis != null && millis > 0
                    ? durationView.getContext().getString(R.string.vod_duration_minutes,
                            TimeUnit.MILLISECONDS.toMinutes(millis))
                    : null);
        }
        if (posterView != null) {
            // Without a poster URI the view is hidden rather than showing the placeholder for a
            // missing image.
            if (item.getPosterUri() != null) {
                posterView.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> request = Glide.with(posterView.getContext())
                        .load(item.getPosterUri())
                        .placeholder(R.drawable.vod_poster_placeholder)
                        .error(R.drawable.vod_poster_placeholder);
                // Corners are rounded only when the adapter supplies a transformation.
                if (adapter.getPosterRoundedCorners() != null) {
                    request = request.apply(RequestOptions.bitmapTransform(adapter.getPosterRoundedCorners()));
                }
                request.into(posterView);
            } else {
                posterView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showCursor() {
        itemView.setSelected(true);
    }

    @Override
    public void hideCursor() {
        itemView.setSelected(false);
    }
}
