package org.garrivel.android.tvlab.vod.guide.directory;

import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

/**
 * Event sent over the accordion navigation bus when an item of the directory
 * is selected, activated or could not be located.
 */
public class DirectoryNavigationEvent {

    /**
     * Event kinds. SELECT is when the item was just highlighted,
     * ACTION is when it was clicked, and FAILURE is when the item
     * has not been properly selected or located.
     */
    public enum Kind {SELECT, ACTION, FAILURE}

    private final Kind kind;
    private final int contextId;

    private VodGuideUnit item;
    private Integer position;

    /**
     * Constructor to use when a guide item was selected by cursor position.
     *
     * @param kind event kind
     * @param item VOD guide item entry, which was selected.
     * @param position position of the selected entry.
     */
    public DirectoryNavigationEvent(Kind kind, VodGuideUnit item,
                                    Integer position) {

        this.kind = kind;
        // Captured at construction, so the event keeps the data context that was current when it
        // was built, even if the global context changes before subscribers see it.
        contextId = VodGuideContext.getDataContextOrdinal();

        this.item = item;
        this.position = position;

        // Only SELECT writes the selection into the saved guide context; ACTION and FAILURE leave
        // it untouched. For SELECT, item must not be null.
        if (kind == Kind.SELECT) {

            // update domain context with the currently selected item

            VodGuideContext.SECTION_ID.set(item.getSectionId()).save();
            VodGuideContext.UNIT_ID.set(item.getId()).save();
        }
    }

    /**
     * Constructor to use when there is no selection/action.
     *
     * @param kind kind of the event.
     */
    public DirectoryNavigationEvent(Kind kind) {

        // Events built this way carry no item and no position; getItem and getPosition return null
        // for them.
        this.kind = kind;
        this.contextId = VodGuideContext.getDataContextOrdinal();
    }

    /**
     * @return kind of this event.
     */
    public Kind getKind() {
        return kind;
    }

    /**
     * Returns the data context ordinal captured when this event was created.
     *
     * @return int ordinal number of this guide item's content context.
     */
    public int getContextId() {
        return contextId;
    }

    /**
     * Returns {@link VodGuideUnit} domain instance.
     *
     * @return {@link VodGuideUnit}.
     */
    public VodGuideUnit getItem() {
        return item;
    }

    /**
     * Returns integer position, which is optional.
     *
     * @return Integer position of the item in the list.
     */
    public Integer getPosition() {
        return position;
    }
}
