/*
 * Two kinds of VOD guide listing: regular or promo.
 */
package org.garrivel.android.tvlab.vod.domain.model;

public enum VodGuideListingType {
    REGULAR,
    PROMO
}
