package org.garrivel.android.tvlab.vod.guide;

import static org.garrivel.android.tvlab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.time.Duration;

import org.garrivel.android.tvlab.TestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.login.LoginImplActivity;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The VOD guide on the MoreTV catalogue of the local server, opened with the TV guide's VOD key
 * after a login (100200300 / 1234): Enter on a highlighted series plays it in the background,
 * while the promo banner above it goes on switching slides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class VodGuideLocalServerTest {

    @Rule
    public final TestSupport server = new TestSupport();

    private static void press(VodGuideActivity vod, int keyCode) {
        vod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        vod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String digestTitle(VodGuideActivity vod) {
        return ((TextView) vod.findViewById(R.id.vod_guide_digest_title)).getText().toString();
    }

    /** Logs in through the form and opens the VOD guide on MoreTV with the TV guide's V key. */
    private ActivityController<VodGuideActivity> openVodGuide() throws Exception {
        LoginImplActivity login = Robolectric.buildActivity(LoginImplActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login)).setText("100200300");
        ((EditText) login.findViewById(R.id.edit_password)).setText("1234");
        login.findViewById(R.id.button_login).performClick();
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // V opens the service chooser; its first item is the MoreTV catalogue.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_V));
        shadowOf(Looper.getMainLooper()).idle();
        chooseService(0);
        assertTrue(waitFor(() -> (next[0] = shadowOf(guide).getNextStartedActivity()) != null));
        assertEquals(VodGuideActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(VodGuideActivity.class, next[0]).setup();
    }

    private static void chooseService(int position) {
        ListView services = ShadowDialog.getLatestDialog().findViewById(R.id.service_chooser_menu_list);
        services.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vodKeyOpensTheGuideAndEnterPlaysTheHighlightedSeries() throws Exception {
        VodGuideActivity vod = openVodGuide().get();
        RecyclerView listing = vod.findViewById(R.id.vod_listing_list);
        assertTrue(waitFor(() -> "The Lighthouse Keeper".equals(digestTitle(vod))));
        // Down to the "Series" unit; its first series is highlighted under the banner.
        press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> "Northern Station".equals(digestTitle(vod))));
        press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
        // Two slides of the banner pass while the series stays highlighted.
        for (int i = 0; i < 1100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            listing.measure(1000, 1000);
            listing.layout(0, 0, 1000, 1000);
            Thread.sleep(1);
        }
        assertEquals("Northern Station", digestTitle(vod));
        assertEquals(4, listing.getAdapter().getItemCount());   // banner + 3 series

        press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
        press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
        VideoView video = vod.findViewById(R.id.vod_guide_playback_video_view);
        assertTrue(waitFor(() -> video.getVideoUri() != null));
        assertTrue(video.getVideoUri().toString(), video.getVideoUri().getPath().startsWith("/hls/mtv7004"));
    }

    @Test
    public void eachProviderComesBackWhereItWasLeft() throws Exception {
        ActivityController<VodGuideActivity> controller = openVodGuide();
        assertTrue(waitFor(() -> "The Lighthouse Keeper".equals(digestTitle(controller.get()))));
        press(controller.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(waitFor(() -> "Northern Station".equals(digestTitle(controller.get()))));

        // V in the VOD guide: the extra provider, then MoreTV again; each switch rebuilds the guide.
        for (int provider : new int[]{1, 0}) {
            VodGuideActivity former = controller.get();
            press(former, KeyEvent.KEYCODE_V);
            chooseService(provider);
            assertTrue(waitFor(() -> controller.get() != former));
            assertEquals(provider, App.getComponent().getDataSourceProviderVod().getDataContextOrdinal());
        }
        assertTrue(waitFor(() -> "Northern Station".equals(digestTitle(controller.get()))));
    }
}
