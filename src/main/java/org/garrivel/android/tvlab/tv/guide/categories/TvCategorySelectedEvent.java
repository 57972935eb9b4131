package org.garrivel.android.tvlab.tv.guide.categories;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

/**
 * The category cursor moved. Creating the event also makes the category the context's current
 * one, so the panes that follow read the new category.
 */
public class TvCategorySelectedEvent {

    private final long categoryId;
    private final int categoryColor;
    private final int selectChannelPosition;

    public TvCategorySelectedEvent(TvGuideContext tvGuideContext, TvGuideCategory category,
                                   int categoryColor, int selectChannelPosition) {
        this.categoryId = category.getId();
        this.categoryColor = categoryColor;
        this.selectChannelPosition = selectChannelPosition;
        tvGuideContext.setCurrentCategory(category);
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getCategoryColor() {
        return categoryColor;
    }

    public int getSelectChannelPosition() {
        return selectChannelPosition;
    }
}
