package org.garrivel.android.tvlab.data.source.remote.moidom;

import com.google.gson.Gson;

import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.data.source.remote.moidom.channels.MDChannelListResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpg;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.login.MDLoginResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDGetStreamServerResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.trial.request.request.MDTrialRequest;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.stubs.server.LocalServer;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The middleware and trial services of the local server (stubs/), reached through the app's own
 * Retrofit interfaces, built by RetrofitServiceBuilder with the tvlab.server setting, and mapped
 * by ModelMapperMoiDom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalServerTest {

    private LocalServer server;
    private RestServiceMoiDom api;

    @Before
    public void setUp() throws IOException {
        server = LocalServer.start(0);
        System.setProperty(RetrofitServiceBuilder.PROPERTY_SERVER, server.getUrl());
        api = new RetrofitServiceBuilder<>(RestServiceMoiDom.class, "https://api.tvservice.example/api/json/").build();
    }

    @After
    public void tearDown() {
        System.clearProperty(RetrofitServiceBuilder.PROPERTY_SERVER);
        server.stop();
    }

    private MDLoginResponse login(String login, String password) {
        return api.login(login, password, "all", "android", 898, 30, "UNKNOWN", "02:00:00:00:00:00", "Auto", "test")
                .toBlocking().single();
    }

    private String sid() {
        return login("100200300", "1234").getSid();
    }

    private static String timeZone() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    private static String fetch(String url) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void loginChecksPasswordAndSessions() {
        MDLoginResponse wrong = login("100200300", "4321");
        assertEquals(12L, wrong.getError().getCode().longValue());
        assertNull(wrong.getSid());

        long now = System.currentTimeMillis() / 1000;
        MDLoginResponse right = login("100200300", "1234");
        assertNull(right.getError());
        Account account = ModelMapperMoiDom.importAccount(right.getAccount());
        assertEquals("100200300", account.getLogin());
        assertTrue(account.getPacketExpirationUnixTimeSeconds() > now + 30 * 86400L);
        long soon = ModelMapperMoiDom.importAccount(login("100200301", "2222").getAccount()).getPacketExpirationUnixTimeSeconds();
        assertTrue(soon > now && soon < now + 3 * 86400L);
        assertTrue(ModelMapperMoiDom.importAccount(login("100200302", "3333").getAccount()).getPacketExpirationUnixTimeSeconds() < now);

        assertEquals(11L, api.getGroups("unknown").toBlocking().single().getError().getCode().longValue());
        // A newer login takes the account over: the older session is refused.
        String newer = sid();
        assertEquals(11L, api.getGroups(right.getSid()).toBlocking().single().getError().getCode().longValue());
        assertNull(api.getGroups(newer).toBlocking().single().getError());

        // An expired session answers 19; the app's interceptor then logs in again and repeats the call.
        server.expireSessions();
        assertEquals(19L, api.getGroups(newer).toBlocking().single().getError().getCode().longValue());
        RestServiceMoiDom renewing = new RetrofitServiceBuilder<>(RestServiceMoiDom.class, "https://api.tvservice.example/api/json/")
                .addInterceptors(new ExpiredSessionInterceptorMoiDom(this::sid)).build();
        assertNull(renewing.getGroups(newer).toBlocking().single().getError());
    }

    @Test
    public void channelsAndGroupsImportIntoTvGuide() {
        String sid = sid();
        MDChannelListResponse channels = api.getAllChannels(sid, "playmobile", "playmobile898", timeZone(), null, null)
                .toBlocking().single();
        TvGuide guide = new TvGuide();
        ModelMapperMoiDom.importTvGuide(guide, channels);
        ModelMapperMoiDom.updateTvCategories(guide, api.getGroups(sid).toBlocking().single(), false);

        assertEquals("Movies", guide.getCategoryById(2).getTitle());
        assertEquals(2, guide.getCategoryChannels(2).size());
        TvGuideChannel multiAudio = guide.getChannelById(201L);
        assertTrue(multiAudio.hasMultipleAudioTracks());
        assertTrue(multiAudio.hasArchive());
        assertNotNull(multiAudio.getCurrentProgram().getTitle());
        assertTrue(guide.getChannelById(202L).isPasswordProtected());
        assertFalse(guide.getChannelById(103L).hasArchive());
        assertEquals(1L, guide.getChannelById(101L).getNumber().longValue());
    }

    @Test
    public void epgDayFromWeeklyTemplate() throws IOException {
        String sid = sid();
        LocalDate today = LocalDate.now();
        String day = new SimpleDateFormat("ddMMyy", Locale.US).format(today.toDate());
        MDEpgResponse epg = new Gson().fromJson(api.getChannelSchedule(sid, timeZone(), 0, "101", day)
                .toBlocking().single().string(), MDEpgResponse.class);

        long dayStart = today.toDateTimeAtStartOfDay().getMillis() / 1000;
        long now = System.currentTimeMillis() / 1000;
        assertTrue(epg.getEpg().get(0).getUtStart() <= dayStart);
        assertTrue(epg.getEpg().get(epg.getEpg().size() - 1).getUtStop() >= dayStart + 86400);
        for (MDEpg program : epg.getEpg())
            assertEquals(program.getTitle(), program.getUtStop() <= now ? 1 : 0, program.getHasArchive());

        TvGuideDaySchedule schedule = ModelMapperMoiDom.importTvGuideSchedule(101, dayStart * 1000, 0, epg);
        assertEquals(epg.getEpg().size(), schedule.getItems().size());
        assertNotNull(schedule.getCurrentProgram());
    }

    @Test
    public void protectedChannelAsksForCodeAndStreamsArePlaylists() throws IOException {
        String sid = sid();
        assertEquals("protected", api.getLiveVideoStreamUrl(sid, "202", "hls", null).toBlocking().single().getUrl());
        assertEquals("protected", api.getLiveVideoStreamUrl(sid, "202", "hls", "9999").toBlocking().single().getUrl());
        String live = api.getLiveVideoStreamUrl(sid, "202", "hls", "0000").toBlocking().single().getUrl();
        assertTrue(live.startsWith(server.getUrl()));
        String livePlaylist = fetch(live);
        assertTrue(livePlaylist.startsWith("#EXTM3U") && !livePlaylist.contains("#EXT-X-ENDLIST"));

        // An archived program of the multi-audio channel: fixed length, audio renditions by language.
        String yesterday = new SimpleDateFormat("ddMMyy", Locale.US).format(LocalDate.now().minusDays(1).toDate());
        MDEpg program = new Gson().fromJson(api.getChannelSchedule(sid, timeZone(), 0, "201", yesterday)
                .toBlocking().single().string(), MDEpgResponse.class).getEpg().get(1);
        String archive = api.getArchiveVideoStreamUrl(sid, "201", "hls", "1", program.getUtStart(), null)
                .toBlocking().single().getUrl();
        assertTrue(fetch(archive).contains("LANGUAGE=\"en\""));
        String audio = fetch(archive.replace("index.m3u8", "audio_en.m3u8"));
        assertTrue(audio.contains("#EXT-X-ENDLIST"));
        assertEquals((program.getUtStop() - program.getUtStart() + 5) / 6, audio.split("#EXTINF").length - 1);
    }

    @Test
    public void settingIsKeptPerAccountAndChecked() throws IOException {
        String sid = sid();
        assertNull(api.setSetting(sid, "stream_server", "10.0.0.2").toBlocking().single().getError());
        MDGetStreamServerResponse read = new Gson().fromJson(api.getSetting(sid, "stream_server").toBlocking().single().string(),
                MDGetStreamServerResponse.class);
        assertEquals("10.0.0.2", read.getSettings().getSelectedServerIp());
        TvGuideSettingsSystem system = new TvGuideSettingsSystem();
        ModelMapperMoiDom.importServerSettings(system, login("100200300", "1234"));
        assertEquals("Reserve server", system.getStreamServersSet().getSelectedServer().getTitle());
        assertEquals(14L, api.setSetting(sid(), "timeshift", "9").toBlocking().single().getError().getCode().longValue());

        String other = login("100200301", "2222").getSid();
        assertNull(api.setSetting(other, "language", "en").toBlocking().single().getError());
        assertNull(api.setSetting(other, "language", "ru").toBlocking().single().getError());
        assertEquals("Кино", api.getGroups(other).toBlocking().single().getGroups().get(1).getName());
    }

    @Test
    public void trialServiceRefusesEveryRequest() {
        RestServiceTrialSubscription trial = new RetrofitServiceBuilder<>(RestServiceTrialSubscription.class,
                "https://tvservice.example/api/").build();
        MDTrialRequest request = new MDTrialRequest.Builder().withPhone("+1 555 0199").withEmail("me@tvlab.test").build();
        assertEquals(15L, trial.requestTrialSubscription(request).toBlocking().single().getError().getCode().longValue());
        assertEquals(15L, trial.getTrialLoginCredentials(1L).toBlocking().single().getError().getCode().longValue());
    }
}
