/*
 * Checks Utils' device-type tests against Robolectric resource qualifiers: a television
 * configuration counts as a TV and not a phone, while a smallest width of 600dp counts as neither.
 */
package org.garrivel.android.tvlab.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Phone screens are chosen only on a device that is neither a TV nor a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    @Config(qualifiers = "w960dp-h540dp-television")
    public void tvIsNotPhone() {
        // The television qualifier sets the UI mode that makes the device a TV, and therefore not
        // a phone.
        assertFalse(Utils.isPhoneDevice(RuntimeEnvironment.getApplication()));
        assertTrue(Utils.isTvDevice(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletIsNotPhone() {
        // sw600dp alone gives neither the TV UI mode nor phone status.
        assertFalse(Utils.isPhoneDevice(RuntimeEnvironment.getApplication()));
        assertFalse(Utils.isTvDevice(RuntimeEnvironment.getApplication()));
    }
}
