package org.garrivel.android.tvlab.vod.guide.directory;

import android.view.View;
import android.widget.TextView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

/**
 * Row of a section unit: a marker in the palette colour of its row, the unit title and the number
 * of its items when known.
 */
public class DirectorySectionItemViewHolder extends DirectoryItemViewHolder {

    private final TextView totalView;

    public DirectorySectionItemViewHolder(View itemView, VodGuideDirectoryAdapter adapter) {
        super(itemView, adapter);
        totalView = itemView.findViewById(R.id.vod_directory_item_total);
    }

    @Override
    public void bind(VodGuideUnit unit) {
        super.bind(unit);
        markerView.setBackgroundColor(adapter.getPaletteColorAt(getRowPosition()));
        Integer total = unit.getTotal();
        if (total != null && total > 0) {
            totalView.setText(String.valueOf(total));
            totalView.setVisibility(View.VISIBLE);
        } else {
            totalView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitleAlpha(float alpha) {
        super.setTitleAlpha(alpha);
        totalView.setAlpha(alpha);
    }
}
