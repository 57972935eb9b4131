/*
 * Each constant carries a layout resource and the view holder class for rows of that kind, read
 * through the two getters. A new kind of row therefore needs a constant that supplies both.
 */
package org.garrivel.android.tvlab.vod.domain.model;

import androidx.annotation.LayoutRes;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.vod.guide.directory.DirectoryItemViewHolder;
import org.garrivel.android.tvlab.vod.guide.directory.DirectoryMenuItemViewHolder;
import org.garrivel.android.tvlab.vod.guide.directory.DirectorySectionItemViewHolder;
import org.garrivel.android.tvlab.vod.guide.directory.DirectorySectionTitleViewHolder;

/**
 * Kinds of rows of the VOD directory, each with its layout and view holder. The ordinal is part
 * of the adapter's view type.
 */
public enum VodDirectoryItemType {
    /**
     * The order of the constants sets their ordinals, so reordering them changes the view type
     * values.
     */
    SECTION_ITEM(R.layout.vod_guide_directory_section_item, DirectorySectionItemViewHolder.class),
    SECTION_TITLE(R.layout.vod_guide_directory_section_title, DirectorySectionTitleViewHolder.class),
    MENU_ITEM(R.layout.vod_guide_directory_menu_item, DirectoryMenuItemViewHolder.class);

    @LayoutRes
    private final int layoutRes;
    /**
     * Bounded to DirectoryItemViewHolder subclasses, so any holder created from it can be handled
     * as a directory item holder.
     */
    private final Class<? extends DirectoryItemViewHolder> viewHolderClass;

    VodDirectoryItemType(@LayoutRes int layoutRes, Class<? extends DirectoryItemViewHolder> viewHolderClass) {
        this.layoutRes = layoutRes;
        this.viewHolderClass = viewHolderClass;
    }

    @LayoutRes
    public int getLayoutRes() {
        return layoutRes;
    }

    public Class<? extends DirectoryItemViewHolder> getViewHolderClass() {
        return viewHolderClass;
    }
}
