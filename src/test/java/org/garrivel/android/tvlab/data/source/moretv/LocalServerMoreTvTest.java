package org.garrivel.android.tvlab.data.source.moretv;

import org.garrivel.android.tvlab.data.source.moretv.remote.RestServiceMoreTV;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.stubs.server.LocalServer;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The MoreTV catalogue of the local server (stubs/), reached through RestServiceMoreTV built by
 * RetrofitServiceBuilder with the tvlab.server setting, and mapped by ModelMapperMoreTv.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerMoreTvTest {

    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        server = LocalServer.start(0);
        System.setProperty(RetrofitServiceBuilder.PROPERTY_SERVER, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(RetrofitServiceBuilder.PROPERTY_SERVER);
        server.stop();
    }

    @Test
    public void showCaseCardGroupPageAndPromo() throws IOException {
        RestServiceMoreTV api = new RetrofitServiceBuilder<>(RestServiceMoreTV.class, "https://uma.media/").build();
        VodGuideDirectory directory = ModelMapperMoreTv.importVodDirectory(api.getShowCase(348).toBlocking().single());
        VodGuideUnit films = directory.findUnitById(901);
        assertEquals("New films", films.getTitle());

        // 7 films, 3 a page: the third page holds the last one.
        VodGuideListingPage page = ModelMapperMoreTv.importVodListing(films, api.getCardGroup(901, 3, 3).toBlocking().single());
        assertEquals(Integer.valueOf(3), page.getPageNumber());
        assertEquals(Integer.valueOf(7), page.getTotal());
        assertEquals(1, page.getItems().size());
        assertEquals("The Chess Player", page.getItems().get(0).getTitle());
        String poster = page.getItems().get(0).getPoster().toString();
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(poster).build()).execute().body().string().contains("IHDR"));

        VodGuideUnit promo = directory.getPromoUnit();
        VodGuideListingPage promoPage = ModelMapperMoreTv.importVodListing(promo,
                api.getPromoGroup(promo.getId(), 1, 100).toBlocking().single());
        assertEquals(7004L, promoPage.getItems().get(1).getId());

        assertEquals(7012L, api.searchVodByNameSubstring("FOX").toBlocking().single().getResults().get(0).getObjectId());
    }
}
