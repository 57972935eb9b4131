/*
 * Checks that the MoreTV model mapper turns Gson-parsed feed, card group, item info and video list
 * answers into the guide's domain objects. The feed test builds a directory from one tab and
 * checks which resources become units, which becomes the promo unit and how titles are cased. The
 * second test maps a listing page against an existing unit, then merges item info with its video
 * list.
 */
package org.garrivel.android.tvlab.data.source.moretv;

import com.google.gson.Gson;

import org.garrivel.android.tvlab.data.source.moretv.remote.cardgroup.MDCardgroupResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.feed.MDFeedResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.item.MDGetItemInfoResponse;
import org.garrivel.android.tvlab.data.source.moretv.remote.videos.MDGetListOfVideosResponse;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingType;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * ModelMapperMoreTv on answers in the JSON format of RestServiceMoreTV. Runs in the app (App gives
 * the context of the section names).
 */
@RunWith(RobolectricTestRunner.class)
public class ModelMapperMoreTvTest {

    /**
     * The JSON strings below use unquoted names and single quotes, which Gson's lenient parsing of
     * strings accepts.
     */
    private final Gson gson = new Gson();

    @Test
    public void feedGivesSectionsUnitsAndPromo() {
        // Three resources: a card group with numeric id 10, one with the non-numeric id 'x' and no
        // content type, and a promo group with id 99.
        VodGuideDirectory directory = ModelMapperMoreTv.importVodDirectory(gson.fromJson("{tabs:[{id:1,name:'Films',resources:["
                + "{object_id:'10',playlist_name:'new FILMS',extra_params:{quantity:20},content_type:{model:'cardgroup'}},"
                + "{object_id:'x',playlist_name:'skipped',extra_params:{quantity:1}},"
                + "{object_id:'99',playlist_name:'promo',extra_params:{quantity:5},content_type:{model:'promogroup'}}]}]}",
                MDFeedResponse.class));

        // Only the card group becomes a unit of the single section; the 'x' resource is dropped
        // and the promo group is kept apart.
        assertEquals(1, directory.getSections().size());
        assertEquals(1, directory.getSections().get(0).getUnits().size());
        VodGuideUnit unit = directory.findUnitById(10);
        // "new FILMS" comes back with a capital first letter and the rest in lower case.
        assertEquals("New films", unit.getTitle());
        // The unit total is taken from extra_params.quantity.
        assertEquals(Integer.valueOf(20), unit.getTotal());
        assertEquals(Integer.valueOf(99), directory.getPromoUnit().getId());
        assertEquals(VodGuideListingType.PROMO, directory.getPromoUnit().getListingType());
        // The promo unit is reachable only through getPromoUnit, not by id lookup.
        assertNull(directory.findUnitById(99));
    }

    @Test
    public void cardGroupAndItemInfo() {
        // The last constructor argument is what the page reports as its total below.
        VodGuideUnit unit = new VodGuideUnit(10, 1, "Films", 20);
        VodGuideListingPage page = ModelMapperMoreTv.importVodListing(unit, gson.fromJson("{page:2,results:["
                + "{object_id:5,object:{name:'Film',description:'D',picture:'https://h/5.jpg'}}]}", MDCardgroupResponse.class));
        // The page number comes from the answer, the total of 20 from the unit, and the item id
        // from object_id.
        assertEquals(Integer.valueOf(2), page.getPageNumber());
        assertEquals(Integer.valueOf(20), page.getTotal());
        assertEquals(5L, page.get(0).getId());

        // Item info and its video list are merged into one listing item.
        VodGuideListingItem item = ModelMapperMoreTv.importVodListingItem(
                gson.fromJson("{id:5,title:'Serial',description:'D',picture:'https://h/5.jpg',year:'2001',age_restriction:'16+'}",
                        MDGetItemInfoResponse.class),
                gson.fromJson("{results:[{id:'v1',title:'E1',season:1,episode:1,picture_url:'https://h/p1',thumbnail_url:'https://h/t1'},"
                        + "{id:'v2',title:'E2',season:1,episode:2,picture_url:'https://h/p2'}]}", MDGetListOfVideosResponse.class));
        assertEquals("Serial", item.getTitle());
        VodItemContentListItem first = item.getVideos().get(0);
        assertEquals("v1", first.getId());
        // The poster is taken from thumbnail_url, not picture_url.
        assertEquals("https://h/t1", first.getPosterUri().toString());
        // No thumbnail: no poster.
        assertNull(item.getVideos().get(1).getPosterUri());
    }
}
