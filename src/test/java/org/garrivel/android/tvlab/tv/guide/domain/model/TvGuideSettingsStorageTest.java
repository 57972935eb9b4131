/*
 * Robolectric tests in which each case builds a session or a settings object, calls save() to
 * store it through Hawk, and reads it back with the matching static restore(). The restored values
 * are then compared field by field. Hawk is initialised before every test because both save and
 * restore go through it.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.app.Application;
import android.view.KeyEvent;

import com.orhanobut.hawk.Hawk;

import java.util.Arrays;
import java.util.EnumSet;

import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The session and the two settings classes, saved to Hawk and restored from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvGuideSettingsStorageTest {

    @Before
    public void setUp() {
        // Hawk has to be built before any save or restore call; setUp does this before every test.
        Hawk.init(RuntimeEnvironment.getApplication()).build();
    }

    @Test
    public void sessionIsRestoredByLogin() {
        // The account's expiry is set so the test can check that a nested object survives the
        // round trip.
        Account account = new Account("100200");
        account.setPacketExpirationUnixTimeSeconds(1800000000L);
        new TvGuideSession().setSessionId("S1").loginName("100200").accessCode("1234").account(account).save();

        TvGuideSession restored = TvGuideSession.restore("100200");
        assertEquals("S1", restored.getId());
        assertEquals("1234", restored.getAccessCode());
        assertEquals(Long.valueOf(1800000000L), restored.getAccount().getPacketExpirationUnixTimeSeconds());
        // A session is restored by login name, so a name that was never saved gives null.
        assertNull(TvGuideSession.restore("other"));
    }

    @Test
    public void systemSettingsAreRestored() {
        // The second server is kept in a variable so that the same instance is both in the list
        // and passed as the selected server.
        TvGuideStreamServerItem second = new TvGuideStreamServerItem("10.0.0.2", "10.0.0.2", "Second", null);
        TvGuideRemoteControlSet rc = new TvGuideRemoteControlSet();
        // Only VOD_MODE is mapped, which is why the blue key checked below must map to nothing.
        rc.put(RemoteControlFunction.VOD_MODE, KeyEvent.KEYCODE_PROG_RED);
        new TvGuideSettingsSystem(
                EnumSet.of(VideoStreamingService.Feature.EXTRA_VOD),
                new TvGuideLanguageSettingSet(Arrays.asList(new TvGuideLanguageOption("en", "English"),
                        new TvGuideLanguageOption("ru", "Russian")), "ru"),
                new TvGuideStreamServersSet(Arrays.asList(
                        new TvGuideStreamServerItem("10.0.0.1", "10.0.0.1", "First", null), second), second),
                new TvGuideStreamCacheSizeSet(Arrays.asList(1500L, 3000L), 3000L),
                new TvGuideDeviceModelSetting(Arrays.asList(new TvGuideDeviceModelItem(-1, "Auto"),
                        new TvGuideDeviceModelItem(7, "Box")), 7L),
                rc).save();

        TvGuideSettingsSystem restored = TvGuideSettingsSystem.restore();
        assertEquals(EnumSet.of(VideoStreamingService.Feature.EXTRA_VOD), restored.getSupportedFeatures());
        assertEquals("Russian", restored.getLanguageSettingsSet().getSelectedLanguage().getName());
        assertEquals("Second", restored.getStreamServersSet().getSelectedServer().getTitle());
        // The preference ids follow the order in which the servers were listed.
        assertArrayEquals(new String[]{"10.0.0.1", "10.0.0.2"}, restored.getStreamServersSet().getPreferenceIdsArray());
        assertEquals(Long.valueOf(3000L), restored.getStreamCacheSizeSet().getSelected());
        assertEquals("Box", restored.getDeviceModelSetting().getSelectedDeviceModelName());
        // The mapping is looked up from key code to function, and an unmapped code gives null.
        assertEquals(RemoteControlFunction.VOD_MODE, restored.getRemoteControlSet().mapCodeToKey(KeyEvent.KEYCODE_PROG_RED));
        assertNull(restored.getRemoteControlSet().mapCodeToKey(KeyEvent.KEYCODE_PROG_BLUE));
    }

    @Test
    public void userSettingsAreRestored() {
        new TvGuideSettingsUser(EnumSet.of(UserService.Subscription.EXTRA_VOD),
                new TvTimeShiftSet(Arrays.asList(0, 2, 4), 2)).save();

        TvGuideSettingsUser restored = TvGuideSettingsUser.restore();
        assertEquals(EnumSet.of(UserService.Subscription.EXTRA_VOD), restored.getSubscriptions());
        assertEquals(2, restored.getSelectedTimeShiftHours());
        // 2 hours × 3,600,000 ms per hour = 7,200,000 ms.
        assertEquals(2 * 3600000L, restored.getSelectedTimeShiftMillis());
        // The preference ids are the hour options written as strings, in list order.
        assertArrayEquals(new String[]{"0", "2", "4"}, restored.getTimeShiftSet().getPreferenceIdsArray());
    }
}
