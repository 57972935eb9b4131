/*
 * Hosts a small EventBus fragment subclass in a Robolectric activity and drives it through the
 * lifecycle. The subclass sets a presenter whose start call counts starts, and it counts the
 * String events it receives. The test posts events before and after stopping, then restarts the
 * activity and counts the presenter starts again.
 */
package org.garrivel.android.tvlab.framework.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The MVP fragments start the presenter their subclass created, on each start; the EventBus one
 * also receives events while started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MvpFragmentTest {

    public static class Pane extends MvpEventBusFragment<MvpPresenter> {
        int starts;
        int events;

        @Override
        public void onAttach(android.content.Context context) {
            super.onAttach(context);
            // Set in onAttach, before the first start; the lambda is the presenter's start call.
            mPresenter = () -> starts++;
        }

        @Subscribe
        public void onEvent(String event) {
            events++;
        }
    }

    @Test
    public void startsPresenterAndReceivesEventsWhileStarted() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Pane pane = new Pane();
        // commitNow adds the fragment at once, and the idle then lets the activity's started state
        // reach it.
        controller.get().getSupportFragmentManager().beginTransaction().add(pane, "pane").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pane.starts);

        // EventBus delivers to a registered subscriber on the posting thread, so the count can be
        // checked right after.
        EventBus.getDefault().post("hello");
        assertEquals(1, pane.events);

        controller.pause().stop();
        EventBus.getDefault().post("hello");
        // After stop the fragment no longer receives events.
        assertEquals(1, pane.events);

        controller.start();
        // Restarting the activity starts the presenter a second time.
        assertEquals(2, pane.starts);
        controller.pause().stop().destroy();
    }
}
