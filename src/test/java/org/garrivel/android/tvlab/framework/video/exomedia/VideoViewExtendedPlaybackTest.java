package org.garrivel.android.tvlab.framework.video.exomedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.devbrackets.android.exomedia.ExoMedia;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.sun.net.httpserver.HttpServer;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.tv.guide.playback.TvPlaybackControlsMobileExomedia;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The ExoMedia stand-in player behind VideoViewExtended, on HLS playlists served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoViewExtendedPlaybackTest {
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Russian\",LANGUAGE=\"ru\",DEFAULT=YES,URI=\"ru.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",URI=\"en.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=1280000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aud\"\n"
            + "vod.m3u8\n";
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
            + "#EXTINF:10.0,\ns0.ts\n#EXTINF:10.0,\ns1.ts\n";

    private HttpServer server;
    private VideoViewExtended videoView;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/master.m3u8", MASTER);
        serve("/vod.m3u8", MEDIA + "#EXT-X-ENDLIST\n");
        serve("/live.m3u8", MEDIA);
        server.start();
        // The player opens streams through the factory that App.onCreate installs
        ExoMedia.setHttpDataSourceFactoryProvider((userAgent, listener) ->
                new OkHttpDataSourceFactory(new OkHttpClient(), userAgent, listener));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        videoView = new VideoViewExtended(activity);
        videoView.setOnPreparedListener(() -> events.add("prepared"));
        videoView.setOnSeekCompletionListener(() -> events.add("seek " + videoView.getCurrentPosition()));
        videoView.setOnCompletionListener(() -> events.add("completion " + videoView.getCurrentPosition()));
        videoView.setOnEarlyCompletionListener(() -> events.add("early " + videoView.getCurrentPosition()));
        videoView.setOnErrorListener(e -> events.add("error " + e.getCause().getClass().getSimpleName()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        ExoMedia.setHttpDataSourceFactoryProvider(null);
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private Uri url(String path) {
        return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /** Runs the main looper until the player reported back from its loading thread. */
    private void awaitLoaded() throws InterruptedException {
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void vodPlaylistPreparesWithItsAudioTracksAndPlaysToCompletion() throws Exception {
        TvPlaybackControlsMobileExomedia controls = new TvPlaybackControlsMobileExomedia(videoView.getContext());
        videoView.setControls(controls, false);
        videoView.setVideoURI(url("/master.m3u8"));
        View loading = controls.findViewById(R.id.exomedia_controls_video_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        awaitLoaded();
        assertEquals("[prepared]", events.toString());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(20_000, videoView.getDuration());
        assertTrue(videoView.trackSelectionAvailable());
        Map<ExoMedia.RendererType, TrackGroupArray> tracks = videoView.getAvailableTracks();
        assertNotNull(tracks.get(ExoMedia.RendererType.VIDEO));
        TrackGroupArray audio = tracks.get(ExoMedia.RendererType.AUDIO);
        assertEquals(2, audio.length);
        assertEquals("aud:Russian", audio.get(0).getFormat(0).id);
        assertEquals("ru", audio.get(0).getFormat(0).language);
        assertEquals("en", audio.get(1).getFormat(0).language);

        videoView.start();
        play(5_000);
        assertEquals(5_000, videoView.getCurrentPosition());
        videoView.pause();
        play(5_000);
        assertEquals(5_000, videoView.getCurrentPosition());
        videoView.seekTo(15_000);
        play(0);
        videoView.start();
        play(10_000);
        assertEquals("[prepared, seek 15000, completion 20000]", events.toString());
        assertFalse(videoView.isPlaying());
        assertEquals(20_000, videoView.getCurrentPosition());
        assertTrue(controls.isVisible());
    }

    @Test
    public void overriddenDurationEndsLiveStreamsAndMediaEndingSoonerIsAnEarlyCompletion() throws Exception {
        videoView.setVideoURI(url("/live.m3u8"));
        awaitLoaded();
        videoView.overrideDuration(8_000);
        videoView.setPositionOffset(3_000);
        videoView.start();
        play(6_000);
        assertEquals("[prepared, completion 8000]", events.toString());

        events.clear();
        videoView.reset();
        videoView.setVideoURI(url("/vod.m3u8"));
        awaitLoaded();
        videoView.overrideDuration(60_000);
        videoView.setPositionOffset(0);
        videoView.start();
        play(30_000);
        assertEquals("[prepared, early 20000]", events.toString());
    }

    @Test
    public void missingPlaylistAndUnreachableHostGoToTheErrorListener() throws Exception {
        videoView.setVideoURI(url("/none.m3u8"));
        awaitLoaded();
        assertEquals("[error " + HttpDataSource.InvalidResponseCodeException.class.getSimpleName() + "]", events.toString());

        events.clear();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        videoView.setVideoURI(Uri.parse("http://127.0.0.1:" + closedPort + "/master.m3u8"));
        awaitLoaded();
        assertEquals("[error " + HttpDataSource.HttpDataSourceException.class.getSimpleName() + "]", events.toString());
        assertFalse(videoView.isPlaying());
    }
}
