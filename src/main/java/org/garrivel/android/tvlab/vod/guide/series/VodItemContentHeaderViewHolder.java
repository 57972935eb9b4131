/*
 * Shows a season header row of the series list: bind casts the generic item to a header and sets
 * its title, and the cursor methods toggle the row's selected state.
 */
package org.garrivel.android.tvlab.vod.guide.series;

import android.view.View;
import android.widget.TextView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListHeader;

/**
 * Season header row of the series list.
 */
class VodItemContentHeaderViewHolder extends DpadCursorItemViewHolder<VodItemContentGenericItem> {

    private final TextView titleView;

    VodItemContentHeaderViewHolder(View itemView, VodItemContentAdapter adapter) {
        super(itemView);
        titleView = itemView.findViewById(R.id.vod_item_content_header_title);
    }

    @Override
    public void bind(VodItemContentGenericItem item) {
        // Any item that is not a header throws ClassCastException here, so the adapter must choose
        // this holder by item type.
        titleView.setText(((VodItemContentListHeader) item).getTitle());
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
