package org.garrivel.android.tvlab.vod.guide.directory;

import android.view.View;

/**
 * Row with the current section title (sandwich icon); highlighting it opens the category chooser.
 */
public class DirectorySectionTitleViewHolder extends DirectoryItemViewHolder {

    public DirectorySectionTitleViewHolder(View itemView, VodGuideDirectoryAdapter adapter) {
        super(itemView, adapter);
    }
}
