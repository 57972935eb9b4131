package org.garrivel.android.tvlab.vod.guide.listing;

import java.util.List;

import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

/**
 * Any of wrapped listing items.
 */
public class ListingItemWrapper {
  /**
   * Exactly one of regular and banner is set, matching kind; the getter for the other kind returns
   * null.
   */
  private final ListingItemKind kind;
  private final VodGuideListingItem regular;
  private final List<VodGuideListingItem> banner;

  // banner slide show's current display position
  private int bannerDisplayPosition;

  /**
   * A regular item as list position occupant.
   */
  public ListingItemWrapper(VodGuideListingItem item) {
    regular = item;
    banner = null;
    kind = ListingItemKind.REGULAR;
  }

  /**
   * A banner item as list position occupant.
   */
  public ListingItemWrapper(List<VodGuideListingItem> banner) {
    regular = null;
    this.banner = banner;
    kind = ListingItemKind.BANNER;
  }

  public ListingItemKind getKind() {
    return kind;
  }

  public boolean of(ListingItemKind kind) {
    return this.kind == kind;
  }

  public VodGuideListingItem getRegular() {
    return regular;
  }

  public List<VodGuideListingItem> getBanner() {
    return banner;
  }

  public int getBannerDisplayPosition() {
    return bannerDisplayPosition;
  }

  /**
   * Not checked against the banner size; it is stored as reported by the banner's switch listener.
   */
  public void setBannerDisplayPosition(int position) {
    bannerDisplayPosition = position;
  }
}
