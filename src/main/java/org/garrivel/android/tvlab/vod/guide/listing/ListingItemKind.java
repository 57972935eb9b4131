package org.garrivel.android.tvlab.vod.guide.listing;

/**
 * Kind of a listing grid cell: a regular item or the promo banner.
 */
public enum ListingItemKind {
  REGULAR,
  BANNER
}
