package org.garrivel.android.tvlab.vod.guide.listing;

import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;

/**
 * Listing related navigation event, stamped with the current data context.
 */
public class ListingNavigationEvent {

  private final Kind kind;
  private final int contextId;
  private ListingItemWrapper item;
  private Integer position;

  /**
   * Initializes notification object of an item related event. A 'select' event also stores
   * the item's id and position in the guide context.
   *
   * @param kind - event kind.
   * @param item - the item concerned.
   * @param position - item's position in underlying list.
   */
  public ListingNavigationEvent(Kind kind, ListingItemWrapper item, Integer position) {
    this.kind = kind;
    // Captured at construction, so a later data context change does not alter the stamp carried by
    // this event.
    this.contextId = VodGuideContext.getDataContextOrdinal();
    this.item = item;
    this.position = position;
    if (kind == Kind.SELECT) {
      // For SELECT the item must be non-null; a banner has no single id and is stored as -1, its
      // position as given.
      VodGuideContext.LIST_ID.set(item.getKind() == ListingItemKind.REGULAR ? item.getRegular().getId() : -1L);
      VodGuideContext.LIST_POS.set(position);
    }
  }

  /**
   * Initializes notification object for 'no item' related events.
   */
  public ListingNavigationEvent(Kind kind) {
    // Item and position stay null for events built this way.
    this.kind = kind;
    this.contextId = VodGuideContext.getDataContextOrdinal();
  }

  public Kind getKind() {
    return kind;
  }

  public int getContextId() {
    return contextId;
  }

  public ListingItemWrapper getItem() {
    return item;
  }

  public Integer getPosition() {
    return position;
  }

  public enum Kind {SELECT, ACTION, FAILURE, LEFT_EDGE_HIT, RIGHT_EDGE_HIT}
}
