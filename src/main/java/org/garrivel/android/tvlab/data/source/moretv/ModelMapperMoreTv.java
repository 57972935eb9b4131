/*
 * Converts parsed feed, card group, promo, item-info and stream-URL responses into the app's VOD
 * domain models. importVodDirectory builds the unit objects, and each listing import later takes
 * one of those units as input and copies its section id, id and total into the page it returns. A
 * promo unit is kept apart from the regular sections, and promo responses have their own listing
 * overload. All methods are static and keep no state; the directory import reads a Context from
 * the app component only to get a fallback section name.
 */
package org.garrivel.android.tvlab.data.source.moretv;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.moretv.remote.cardgroup.MDCardgroupResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.cardgroup.MDCardgroupResultsItem;
import org.garrivel.android.tvlab.data.source.moretv.remote.feed.MDFeedResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.feed.MDResourcesItem;
import org.garrivel.android.tvlab.data.source.moretv.remote.feed.MDTabsItem;
import org.garrivel.android.tvlab.data.source.moretv.remote.item.MDGetItemInfoResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.promo.MDPromoResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.promo.MDPromoResultsItem;
import org.garrivel.android.tvlab.data.source.moretv.remote.stream.MDGetStreamUrlResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.videos.MDGetListOfVideosResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.videos.MDGetVideosListResultsItem;
import org.garrivel.android.tvlab.domain.model.Stream;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingType;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideSection;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;

@SuppressWarnings("WeakerAccess")
class ModelMapperMoreTv {

    //--- VOD model

    static VodGuideDirectory importVodDirectory(MDFeedResponse response) {
        // The context is used only to load the fallback name for resources whose playlist name is
        // blank.
        Context context = App.getComponent().getContext();
        // Both maps are LinkedHashMaps, so sections stay in tab order and units stay in resource
        // order. A repeated tab id or object id replaces the earlier map entry, but a unit with a
        // repeated id still stays in its own section's list.
        Map<Integer, VodGuideSection> guideSectionsMap = new LinkedHashMap<>();
        Map<Integer, VodGuideUnit> guideUnitsMap = new LinkedHashMap<>();
        // Stays null when no resource has the promogroup model.
        VodGuideUnit promoUnit = null; //the last promo unit found is kept

        // Parse API response and make a guide

        for (MDTabsItem tab : response.getTabs()) {
            // The capacity is the full resource count, but promo resources and resources with a
            // non-numeric id are not added, so the list can end up shorter.
            List<VodGuideUnit> guideSectionUnitsList = new ArrayList<>(tab.getResources().size());

            for (MDResourcesItem mdResourceItem : tab.getResources()) {
                Integer unitId; //this ID is used as a key in the units map
                // The object id must parse as an Integer. For example, "abc" makes the loop skip
                // the resource, so it appears in no section, no map and not as the promo unit.
                try { unitId = Integer.valueOf(mdResourceItem.getObjectId()); } catch (NumberFormatException e) { continue; }
                String sectionName = mdResourceItem.getPlaylistName();

                // 1) Normalize section name
                if (sectionName.trim().isEmpty()) {
                    sectionName = context.getString(R.string.vod_provider_name_tnt_premier);
                } else {
                    sectionName = sectionName.substring(0, 1).toUpperCase() //capitalize the first letter
                            + sectionName.substring(1).toLowerCase(Locale.ROOT); //make all others lowercase
                }

                // The tab id becomes the unit's section id, and the listing imports later copy it
                // onto every page and item.
                VodGuideUnit unit = new VodGuideUnit(unitId, tab.getId(), sectionName);

                // 2) Extract unit's (in terms of the provider: block, but here in "mapper" it's a unit)
                //    total number of items
                unit.setTotal(mdResourceItem.getExtraParams().getQuantity());

                // 3) Determine a unit listing type (this will determine how do we acquire new pages
                //    to feed the corresponding unit adapter)
                unit.setListingType(getListingType(mdResourceItem));

                // 4) Collect one special unit if it exists
                if (getListingType(mdResourceItem) == VodGuideListingType.PROMO) {
                    promoUnit = unit; //we don't add it to sections, we will handle it separately
                    // Skipping here keeps the promo unit out of both the section list and
                    // guideUnitsMap, so a lookup by its id in the units map will not find it.
                    continue;
                }

                // ++) Collect all "regular" units (for all tabs) for easy search during applying pages
                guideSectionUnitsList.add(unit);
                guideUnitsMap.put(unitId, unit);
            }
            //At this point we have collected all units for this tab
            guideSectionsMap.put(tab.getId(), new VodGuideSection(tab.getId(), tab.getName(), guideSectionUnitsList));
        }
        // Every tab gets a section, even one whose unit list is empty because all of its resources
        // were promo or skipped.
        return new VodGuideDirectory(guideSectionsMap, guideUnitsMap, promoUnit);
    }

    /**
     * Returns PROMO only when the content type's model equals "promogroup" exactly. A missing
     * content type, a missing model or any other model gives REGULAR.
     */
    private static VodGuideListingType getListingType(MDResourcesItem mdResourceItem) {
        if (mdResourceItem.getContentType() == null ||
                mdResourceItem.getContentType().getModel() == null) {
            return VodGuideListingType.REGULAR ;
        } else {
            if (mdResourceItem.getContentType().getModel().equals("promogroup")) {
                return VodGuideListingType.PROMO;
            } else {
                return VodGuideListingType.REGULAR;
            }
        }
    }

    /**
     * Builds one page for a regular unit from a card group response. Section id, unit id and total
     * come from the unit, and the page number comes from the response.
     */
    static VodGuideListingPage importVodListing(VodGuideUnit unit, MDCardgroupResponse response) {
        List<MDCardgroupResultsItem> mdVodItems = response.getResults();
        List<VodGuideListingItem> vodGuideListingItems;
        // A null or empty result list gives a page with an empty, mutable item list and a count of
        // 0, so the caller always gets a page rather than null.
        if (mdVodItems == null || mdVodItems.isEmpty()) {
            vodGuideListingItems = new ArrayList<>();
            return new VodGuideListingPage(unit.getSectionId(),
                    unit.getId(),
                    unit.getTotal(),
                    0,
                    response.getPage(),
                    vodGuideListingItems);
        } else {
            vodGuideListingItems = new ArrayList<>(mdVodItems.size());
        }
        // Each card becomes one item, using the card's object id and the name, description and
        // picture of its nested object.
        for (MDCardgroupResultsItem mdVodItem : mdVodItems) {
            vodGuideListingItems.add(new VodGuideListingItem(
                    mdVodItem.getObjectId(),
                    unit.getSectionId(),
                    unit.getId(),
                    mdVodItem.getObject().getName(),
                    mdVodItem.getObject().getDescription(),
                    mdVodItem.getObject().getPicture()));
        }
        // Here the count is the number of results in this response, which equals the number of
        // items built.
        return new VodGuideListingPage(unit.getSectionId(),
                unit.getId(),
                unit.getTotal(),
                response.getResults().size(),
                response.getPage(),
                vodGuideListingItems);
    }

    /**
     * Builds a page from a promo response. A promo item whose id resolves to null adds no listing
     * item.
     */
    static VodGuideListingPage importVodListing(VodGuideUnit unit, MDPromoResponse response) {
        List<VodGuideListingItem> vodGuideListingItems = new ArrayList<>(response.getResults().size());
        for (MDPromoResultsItem promoItem : response.getResults()) {
            Integer vodId = getPromoItemId(promoItem);
            if (vodId == null) continue;
            vodGuideListingItems.add(new VodGuideListingItem(
                    vodId, unit.getSectionId(),
                    unit.getId(),
                    promoItem.getTitle(),
                    promoItem.getDescription(),
                    promoItem.getPicture()));
        }

        // The count passed is the raw result size, which includes any promo items skipped above,
        // so it can exceed the number of listing items.
        return new VodGuideListingPage(unit.getSectionId(),
                unit.getId(),
                unit.getTotal(),
                response.getResults().size(),
                response.getPage(),
                vodGuideListingItems);
    }

    /**
     * Extracts the item id from the promo target path,
     * falls back to the promo item's own id.
     */
    private static Integer getPromoItemId(MDPromoResultsItem mdPromoResultsItem) {
        String target = mdPromoResultsItem.getTarget();
        if (target == null) {
            return mdPromoResultsItem.getId();
        }
        try {
            // For example, the target "/metainfo/tv/123/" loses the prefix and then every
            // remaining slash, leaving "123", which gives 123. A target that is still non-numeric
            // after this falls back to the item's own id.
            return Integer.valueOf(target
                    .replace("/metainfo/tv/", "")
                    .replace("/", ""));
        } catch (NumberFormatException e) {
            return mdPromoResultsItem.getId();
        }
    }

    /**
     * Combines an item-info response and its video list into one detailed item with year, age
     * limit and video entries.
     */
    static VodGuideListingItem importVodListingItem(MDGetItemInfoResponse mdItem,
                                                    MDGetListOfVideosResponse mdVideos) {

        List<VodItemContentListItem> videoItems = new ArrayList<>();
        for (MDGetVideosListResultsItem mdVideoItem : mdVideos.getResults()) {
            // The two null arguments leave those fields of each video entry unset. Only the id and
            // title are given, and description, season and episode are set afterwards.
            VodItemContentListItem videoItem = new VodItemContentListItem(mdVideoItem.getId(),
                    null,
                    null,
                    mdVideoItem.getTitle() );
            videoItem.setDescription(mdVideoItem.getDescription());
            videoItem.setSeason(mdVideoItem.getSeason());
            videoItem.setEpisode(mdVideoItem.getEpisode());
            // A poster Uri is set only when a thumbnail URL is present; otherwise the entry has no
            // poster.
            if (mdVideoItem.getThumbnailUrl() != null) {
                videoItem.setPosterUri( Uri.parse( mdVideoItem.getThumbnailUrl() ));
            }
            videoItems.add(videoItem);
        }

        // -1 fills the section and unit ids because this detailed item is not built from any guide
        // unit.
        return new VodGuideListingItem( mdItem.getId(),
                -1,
                -1,
                mdItem.getTitle(),
                mdItem.getDescription(),
                mdItem.getPicture())
                .setYear(mdItem.getYear())
                .setAgeLimit(mdItem.getAgeRestriction())
                .setVideos(videoItems);
    }

    /**
     * Only the balancer's "default" string becomes the stream Uri; the stream is created with null
     * as its second argument.
     */
    static Stream importStreamUri(MDGetStreamUrlResponse mdStreamInfo) {
        return new Stream(Uri.parse(mdStreamInfo.getVideoBalancer().getJsonMemberDefault()), null);
    }

}
