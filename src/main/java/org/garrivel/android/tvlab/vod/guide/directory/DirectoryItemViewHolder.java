package org.garrivel.android.tvlab.vod.guide.directory;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

/**
 * Base row of the directory list. The adapter builds the row holder of each
 * {@link org.garrivel.android.tvlab.vod.domain.model.VodDirectoryItemType} by reflection, through
 * a public (View, VodGuideDirectoryAdapter) constructor.
 * <p>
 * The holder is kept as the tag of its item view, where the adapter's title animation finds it.
 */
public abstract class DirectoryItemViewHolder extends DpadCursorItemViewHolder<VodGuideUnit> {

    protected final VodGuideDirectoryAdapter adapter;
    protected final TextView titleView;
    protected final ImageView iconView;
    protected final View markerView;

    protected DirectoryItemViewHolder(View itemView, VodGuideDirectoryAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        titleView = itemView.findViewById(R.id.vod_directory_item_title);
        iconView = itemView.findViewById(R.id.vod_directory_item_icon);
        markerView = itemView.findViewById(R.id.vod_directory_item_marker);
        itemView.setTag(this);
    }

    @Override
    public void bind(VodGuideUnit unit) {
        titleView.setText(unit.getTitle());
        if (iconView != null) {
            if (unit.getLogo() > 0) {
                iconView.setImageResource(unit.getLogo());
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showCursor() {
        itemView.setBackgroundColor(adapter.getSelectionBackgroundColor());
    }

    @Override
    public void hideCursor() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Fades the row's title while the directory pane grows or shrinks.
     */
    public void setTitleAlpha(float alpha) {
        titleView.setAlpha(alpha);
    }

    /**
     * The row's position in the list, or its layout position while the adapter position is not
     * known.
     */
    protected int getRowPosition() {
        int position = getAdapterPosition();
        return position >= 0 ? position : Math.max(getLayoutPosition(), 0);
    }
}
