/*
 * Builds a screen by hand, with a background dock behind an overlay that holds two weighted pane
 * docks, and drives AccordionWidget through keys, scrolls and a touch. Each pane writes focus
 * changes and key presses to a shared static log, so the order of calls can be checked. The
 * listener records saved focus indexes and left-menu openings. The steps run in sequence, and each
 * depends on the focus left by the one before.
 */
package org.garrivel.android.tvlab.framework.view.accordion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * AccordionWidget on the framework's pane types: keys go to the background fragment, then to the
 * focused pane, then move the focus between panes (with its scene weights), open the left menu at
 * the first pane and hand the screen to the background fragment on BACK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccordionWidgetTest {

    /**
     * Static so that pane instances created by the widget can write to it; it is cleared before
     * each step that checks it.
     */
    static final List<String> log = new ArrayList<>();

    public static class Pane extends BaseAccordionPaneFragment<org.garrivel.android.tvlab.framework.mvp.MvpPresenter> {
        /** Key this pane consumes. */
        int ownKey = KeyEvent.KEYCODE_UNKNOWN;

        /**
         * A plain view is enough, since only focus and key calls are checked.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(getContext());
        }

        @Override public void onFocusReceived() { log.add(getTag() + " focus"); }
        @Override public void onFocusReleased() { log.add(getTag() + " release"); }

        @Override
        public boolean handleKeyPress(int keyCode, KeyEvent event) {
            log.add(getTag() + " key " + keyCode);
            return keyCode == ownKey;
        }

        /**
         * Long presses are never consumed.
         */
        @Override public boolean handleKeyLongPress(int keyCode, KeyEvent event) { return false; }
    }

    /**
     * Separate classes, since the widget creates panes from classes; they appear under tags
     * matching their class names.
     */
    public static class First extends Pane {}
    public static class Second extends Pane {}
    public static class Background extends Pane {}

    @Test
    public void routesKeysAndMovesFocusBetweenPanes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        // Dock ids 1 to 3 give each fragment its own container.
        FrameLayout backgroundDock = dock(activity, 3);
        screen.addView(backgroundDock);
        AccordionGestureOverlay overlay = new AccordionGestureOverlay(activity);
        ViewGroup firstDock = dock(activity, 1);
        ViewGroup secondDock = dock(activity, 2);
        // Both docks start at weight 1; the widget sets the weights per scene.
        overlay.addView(firstDock, new LinearLayout.LayoutParams(0, 100, 1));
        overlay.addView(secondDock, new LinearLayout.LayoutParams(0, 100, 1));
        screen.addView(overlay);
        activity.setContentView(screen);

        AccordionConfiguration configuration = new AccordionConfiguration();
        configuration.paneFragmentClasses = new Class[]{First.class, Second.class};
        configuration.paneFragmentDockViews = new ViewGroup[]{firstDock, secondDock};
        // One row per scene: with the first pane focused it gets weight 3 and the second gets 1,
        // and the other way round for the second scene.
        configuration.scenePaneWeights = new int[][]{{3, 1}, {1, 3}};
        configuration.backgroundFragmentClass = Background.class;
        configuration.backgroundFragmentDockView = backgroundDock;
        List<String> listener = new ArrayList<>();
        log.clear();
        AccordionWidget widget = new AccordionWidget(overlay, activity.getSupportFragmentManager(), configuration,
                new RxEventBus(), new AccordionWidget.Listener() {
                    @Override public void openLeftMenu() { listener.add("menu"); }
                    @Override public void saveCurrentFocus(int focus) { listener.add("focus " + focus); }
                });
        // Idling runs the fragment transactions; the first pane then has focus and weight 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First focus", log.get(0));
        assertEquals(3f, ((LinearLayout.LayoutParams) firstDock.getLayoutParams()).weight, 0);

        // the focused pane's own key: the background sees it first, the pane takes it
        ((Pane) activity.getSupportFragmentManager().findFragmentByTag("First")).ownKey = KeyEvent.KEYCODE_DPAD_UP;
        log.clear();
        assertTrue(widget.handleKeyEvent(KeyEvent.KEYCODE_DPAD_UP, down(KeyEvent.KEYCODE_DPAD_UP)));
        // Key code 19 is DPAD_UP: the background is offered it first, then the focused pane, which
        // consumes it.
        assertEquals("[Background key 19, First key 19]", log.toString());

        // right: focus moves to the second pane, which grows
        log.clear();
        // The widget saves focus index 1 through the listener.
        assertTrue(widget.handleKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, down(KeyEvent.KEYCODE_DPAD_RIGHT)));
        // One second of looper time lets the weight change finish; the check below allows for a
        // float remainder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(log.toString(), log.contains("First release"));
        assertEquals("Second focus", log.get(log.size() - 1));
        assertEquals("[focus 1]", listener.toString());
        assertEquals(3f, ((LinearLayout.LayoutParams) secondDock.getLayoutParams()).weight, 0.01);

        // left twice: back to the first pane, then the left menu
        widget.handleKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, down(KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At the first pane, left no longer moves the focus and opens the left menu instead.
        widget.handleKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, down(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("[focus 1, focus 0, menu]", listener.toString());

        // a rightward scroll on the first pane opens the menu once per touch, and a new touch
        // after the menu has closed can open it again
        widget.scrollSceneBy(10);
        widget.scrollSceneBy(10);
        // A new down touch at x 500, y 50 is not consumed and lets the next scroll open the menu
        // again.
        assertFalse(widget.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 50, 0)));
        widget.scrollSceneBy(10);
        // One more menu from the first scroll, and one after the new touch.
        assertEquals("[focus 1, focus 0, menu, menu, menu]", listener.toString());

        // BACK: the accordion hides and the background fragment takes the focus
        log.clear();
        // BACK is sent as a key-up event.
        widget.handleKeyEvent(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // The background pane receives focus after the overlay hides.
        assertEquals("Background focus", log.get(log.size() - 1));
        // With the accordion hidden, a key the background does not consume stays unhandled.
        assertFalse(widget.handleKeyEvent(KeyEvent.KEYCODE_A, down(KeyEvent.KEYCODE_A)));
    }

    /**
     * A dock container with a fixed id.
     */
    private static FrameLayout dock(FragmentActivity activity, int id) {
        FrameLayout dock = new FrameLayout(activity);
        dock.setId(id);
        return dock;
    }

    /**
     * A key-down event for the given key.
     */
    private static KeyEvent down(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }
}
