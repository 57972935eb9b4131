package org.garrivel.android.tvlab.vod.guide.directory;

import android.view.View;

/**
 * Menu row above the section units (the search row, with its icon and the last search text).
 */
public class DirectoryMenuItemViewHolder extends DirectoryItemViewHolder {

    public DirectoryMenuItemViewHolder(View itemView, VodGuideDirectoryAdapter adapter) {
        super(itemView, adapter);
    }
}
