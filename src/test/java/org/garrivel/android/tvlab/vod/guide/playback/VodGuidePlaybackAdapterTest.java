/*
 * Plays a local 20 s HLS playlist through the VOD playback adapter inflated from its real layout,
 * with a proxied presenter that stores a start position of −3000 and logs each call into calls.
 * The test waits in real time for the player to report its start, then checks the position, stop,
 * the move to the next video and a D-pad seek. Assertions read calls in order, so the log is
 * cleared once the presenter is set. Loading UI (progress modal and placeholder) is shown until
 * playback starts and hidden afterwards.
 */
package org.garrivel.android.tvlab.vod.guide.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.TrackDefinitionSource;
import org.garrivel.android.tvlab.framework.video.exomedia.adapter.VideoStreamPlayback;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The VOD pane's video adapter (on the framework's BaseExomediaVideoAdapter) follows the player:
 * it starts from the stored position (negative = from the end), reports the start, stores the
 * position when stopped and moves on to the next video at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class VodGuidePlaybackAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Log of presenter calls and the acceptance callback, in call order.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void playsFromStoredPositionStoresItAndGoesToNextVideoAtTheEnd() throws Exception {
        // a 20 s VOD playlist
        File playlist = folder.newFile("vod.m3u8");
        // Two 10 s segments plus an end-list tag make a finished 20 s stream.
        try (FileOutputStream out = new FileOutputStream(playlist)) {
            out.write(("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\ns0.ts\n#EXTINF:10.0,\ns1.ts\n"
                    + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Inflated into the activity's content, so the adapter finds its video and placeholder
        // views.
        View view = LayoutInflater.from(activity).inflate(R.layout.vod_guide_playback_fragment, root, true);
        VodGuidePlaybackAdapter adapter = new VodGuidePlaybackAdapter(activity, view);
        adapter.setPresenter(presenter());
        // Drops whatever was logged while setting up, so calls.get(0) below must be the acceptance
        // callback.
        calls.clear();
        VideoViewExtended videoView = view.findViewById(R.id.vod_guide_playback_video_view);
        View placeholder = view.findViewById(R.id.vod_guide_playback_placeholder_view);

        VideoStreamPlayback playback = new VideoStreamPlayback();
        playback.setId("7");
        playback.setVodId(70);
        playback.setVideoUri(Uri.fromFile(playlist));
        // Acceptance is logged before any presenter call, so the callback runs at once.
        adapter.startPlayback(playback, () -> calls.add("accepted"));
        assertEquals("accepted", calls.get(0));
        assertTrue(adapter.getProgressModal().isShowing());
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // Polls for up to 250 × 20 ms = 5 s: the sleep lets work off the main thread advance, and
        // idle() runs what it posted to the main looper.
        for (int i = 0; i < 250 && !calls.contains("onPlaybackStarted"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // started 3 s before the end (stored -3000), with the start reported
        assertTrue(calls.toString(), calls.contains("onPlaybackStarted"));
        assertTrue(videoView.isPlaying());
        long position = videoView.getCurrentPosition();
        // −3000 ms from the 20000 ms end is 17000 ms; the 500 ms window allows for play before the
        // check.
        assertTrue(String.valueOf(position), position >= 17000 && position < 17500);
        assertFalse(adapter.getProgressModal().isShowing());
        assertEquals(View.GONE, placeholder.getVisibility());

        adapter.onStop();
        assertFalse(videoView.isPlaying());
        // The value written must equal the position read just before stopping.
        assertTrue(calls.toString(), calls.contains("writeSeekPosition " + position));

        adapter.onAction();
        // Four seconds of main-looper time are long enough to pass the end of the stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(calls.toString(), calls.contains("writeSeekPosition 0"));
        // Requesting the next video is the last presenter call, so nothing is logged after it.
        assertEquals("initiateNextVideoPlayback", calls.get(calls.size() - 1));

        // D-pad left steps back a minute: from the end of the 20 s video, to its start.
        adapter.onActivation(KeyEvent.KEYCODE_DPAD_LEFT);
        // Runs the posted seek before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A 60 s step back from 20 s goes below 0, and the position lands within the first second.
        assertTrue(String.valueOf(videoView.getCurrentPosition()), videoView.getCurrentPosition() < 1000);
    }

    /**
     * Single-argument write calls are logged with their value, such as "writeSeekPosition 0";
     * every other call is logged by name. Returns −3000 as the stored position, true for
     * monitoring and next or previous video, and the stream as the audio track source. Anything
     * else gets false, 0L or null.
     */
    private VodGuidePlaybackContract.Presenter presenter() {
        return (VodGuidePlaybackContract.Presenter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{VodGuidePlaybackContract.Presenter.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    calls.add(args != null && args.length == 1 && name.startsWith("write")
                            ? name + " " + args[0] : name);
                    switch (name) {
                        case "getLastSeekPosition": return -3000L;
                        case "doesPlaybackMonitoring":
                        case "canInitiateNextOrPreviousVideoPlayback":
                        case "initiateNextVideoPlayback": return true;
                        case "getAudioTracksSourceType": return TrackDefinitionSource.STREAM;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type == long.class ? 0L : null;
                    }
                });
    }
}
