/*
 * Robolectric tests that drive the TV guide activity the way a remote-control user would. Each
 * test calls openGuide to log in through the login form and build the guide from the intent the
 * login starts. It then sends key pairs through press and checks the TvGuideContext from
 * App.getComponent(), the docked fragments and the background VideoView. Work that finishes later,
 * such as channel lists, schedules, stream URIs and dialogs, is polled with waitFor. After each
 * key, press idles the main looper so the messages that key posted have run before the next
 * assertion.
 */
package org.garrivel.android.tvlab.tv.guide;

import static org.garrivel.android.tvlab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.time.Duration;

import org.garrivel.android.tvlab.TestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.search.SearchViewDialogFragment;
import org.garrivel.android.tvlab.login.LoginImplActivity;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategoriesFragment;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelListFragment;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.program.TvProgramFragment;
import org.garrivel.android.tvlab.tv.guide.schedule.TvScheduleFragment;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The TV-box guide after a login against the local server of stubs/ (100200300 / 1234; channel
 * 202 is protected by the code 0000).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvGuideScreenTest {

    /**
     * JUnit applies this rule around each test method, which is why it must be a public final
     * field.
     */
    @Rule
    public final TestSupport server = new TestSupport();

    /** Logs in through the login form and opens the guide it leads to, with its panes built. */
    private TvGuideActivity openGuide() throws Exception {
        // Taking the login activity through create, start, postCreate, resume and visible gives it
        // a window, so its fields can be found and its button clicked.
        LoginImplActivity login = Robolectric.buildActivity(LoginImplActivity.class)
                .create().start().postCreate(null).resume().visible().get();
        ((EditText) login.findViewById(R.id.edit_login)).setText("100200300");
        ((EditText) login.findViewById(R.id.edit_password)).setText("1234");
        // The login finishes asynchronously, and its only visible result is the activity it
        // starts, which is polled next.
        login.findViewById(R.id.button_login).performClick();
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // This fails at once if the login led anywhere other than the guide.
        assertEquals(TvGuideActivity.class.getName(), next[0].getComponent().getClassName());
        // The guide is built from the intent the login issued, so it gets that intent's extras.
        TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class, next[0])
                .create().start().postCreate(null).resume().visible().get();
        // Tests press keys only after the channel list has an adapter with items; earlier keys
        // would act on empty panes. The list is looked up on each poll because the view may not
        // exist on the first one.
        waitFor(() -> channels(guide) != null && channels(guide).getAdapter() != null
                && channels(guide).getAdapter().getItemCount() > 0);
        return guide;
    }

    /**
     * The view is found afresh on every call and may be null before the channel fragment has
     * inflated its layout.
     */
    private static RecyclerView channels(TvGuideActivity guide) {
        return guide.findViewById(R.id.tv_channels_list);
    }

    /**
     * A full down-and-up pair is sent as a remote would, so the guide reacts whichever half it
     * handles. idle() runs only the messages due now and does not move the clock, so delayed tasks
     * stay pending.
     */
    private static void press(TvGuideActivity guide, int keyCode) {
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This assumes the dialog is an AlertDialog; any other Dialog would throw a ClassCastException
     * here.
     */
    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types a channel number with the remote's digits and confirms it. */
    private static void chooseChannelByNumber(TvGuideActivity guide, long number) throws Exception {
        // For example, channel 101 becomes "101", and the first key is KEYCODE_0 + 1, which is
        // KEYCODE_1, because the digit key codes are consecutive.
        String digits = String.valueOf(number);
        // Only the first digit is pressed, and that press opens the channel-number dialog.
        press(guide, KeyEvent.KEYCODE_0 + (digits.charAt(0) - '0'));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.channel_number_input);
        // This checks that the dialog opened already holding the pressed digit.
        assertEquals(digits.substring(0, 1), input.getText().toString());
        // The remaining digits are not pressed; the whole number replaces the text, "1" becoming
        // "101" in the example above.
        input.setText(digits);
        // Confirming submits the number straight away, without waiting for it to go in on its own.
        confirm(dialog);
    }

    @Test
    public void panesStandInTheirOrderAndKeysMoveTheFocusAlongThem() throws Exception {
        TvGuideActivity guide = openGuide();
        // The context comes from the app component, so it holds the same state the activity
        // updates on each key.
        TvGuideContext context = App.getComponent().getTvGuideContext();
        FragmentManager fm = guide.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.tv_categories_dock) instanceof TvCategoriesFragment);
        assertTrue(fm.findFragmentById(R.id.tv_channels_dock) instanceof TvChannelListFragment);
        assertTrue(fm.findFragmentById(R.id.tv_schedule_dock) instanceof TvScheduleFragment);
        assertTrue(fm.findFragmentById(R.id.tv_program_dock) instanceof TvProgramFragment);

        // After opening, the focus starts on the leftmost pane.
        assertEquals(TvPane.CATEGORIES, context.getFocusPane());
        // Three Rights walk the panes in order, and the fourth leaves the focus on PROGRAM, so
        // PROGRAM is where the pane order ends.
        for (TvPane expected : new TvPane[]{TvPane.CHANNELS, TvPane.SCHEDULE, TvPane.PROGRAM, TvPane.PROGRAM}) {
            press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(expected, context.getFocusPane());
        }
        // On the program pane the last Right went into its week days; Left comes back out of
        // them first, then moves to the schedule.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(TvPane.PROGRAM, context.getFocusPane());
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(TvPane.SCHEDULE, context.getFocusPane());

        // Back hides the guide over the video and, from the video, brings it back.
        View guideView = guide.findViewById(R.id.tv_guide_activity_view);
        press(guide, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, guideView.getVisibility());
        press(guide, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, guideView.getVisibility());

        // Left past the categories opens the app menu.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        // When the guide comes back, the focus is still on SCHEDULE, so these two Lefts go through
        // CHANNELS to CATEGORIES.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(TvPane.CATEGORIES, context.getFocusPane());
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        // getNextStartedActivity takes the queued intent off the queue and returns null when
        // nothing was started.
        Intent menu = shadowOf(guide).getNextStartedActivity();
        assertNotNull(menu);
        // The default of 0 makes a missing extra fail this comparison.
        assertEquals(1001, menu.getIntExtra("INTENT_EXTRA_SOURCE", 0));
    }

    @Test
    public void channelChosenByNumberPlaysInTheBackgroundVideo() throws Exception {
        TvGuideActivity guide = openGuide();
        TvGuideContext context = App.getComponent().getTvGuideContext();
        // The channel is looked up by id, so the test does not depend on which number the stub
        // data gives it.
        TvGuideChannel channel = App.getComponent().getTvDataSource().getChannelById(101L);

        chooseChannelByNumber(guide, channel.getNumber());

        VideoView video = guide.findViewById(R.id.tv_playback_exomedia_video_view);
        // The stream URI is set only after the channel's stream has been resolved, so the test
        // polls for it.
        waitFor(() -> video.getVideoUri() != null);
        assertNotNull(video.getVideoUri());
        // getChannelId is compared as a Long, so assertEquals checks the values with equals.
        assertEquals(Long.valueOf(101L), context.getCurrentPlaybackProgram().getChannelId());
        assertEquals(101L, context.getCurrentChannel().getId());
        // The video comes to the foreground over the guide.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.tv_guide_activity_view).getVisibility());
    }

    @Test
    public void channelUpAndDownCrossIntoTheNeighbouringGroups() throws Exception {
        TvGuideActivity guide = openGuide();
        TvGuideContext context = App.getComponent().getTvGuideContext();
        // Categories: All, Favorites, General; OK on General's first channel plays it.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        // Two Downs from the first category reach the third, whose id is 1; a category's id is not
        // its position.
        assertEquals(1L, context.getCurrentCategory().getId());
        // Right moves the focus into that category's channel list.
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);

        // The OK key plays 101. Three channel-ups step through 102 and 103 and then cross into the
        // neighbouring group at 201. A channel-down returns to 103.
        long[] expected = {101L, 102L, 103L, 201L, 103L};
        int[] keys = {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_UP,
                KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN};
        for (int i = 0; i < keys.length; i++) {
            press(guide, keys[i]);
            // The expected id is copied into a local so the lambda below can capture it as an
            // effectively final value.
            long channel = expected[i];
            // The channel's schedule comes next; the next key waits for it, as a user's eye does.
            waitFor(() -> context.getCurrentPlaybackProgram() != null
                    && context.getCurrentPlaybackProgram().getChannelId() == channel
                    && context.getCurrentSchedule().getChannelId() == channel && !context.getCurrentSchedule().isEmpty());
            assertEquals(Long.valueOf(channel), context.getCurrentPlaybackProgram().getChannelId());
        }
        // Going through another group's channel and back leaves the selected category unchanged.
        assertEquals(1L, context.getCurrentCategory().getId());
    }

    @Test
    public void cancelledChannelNumberIsNotSubmittedLater() throws Exception {
        TvGuideActivity guide = openGuide();
        // A single 9 opens the number dialog holding "9".
        press(guide, KeyEvent.KEYCODE_9);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Past the two seconds after which a typed number goes in by itself; there is no channel 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // idleFor moves the paused clock on three seconds, so any delayed submit would have run.
        // The assertion requires that no message dialog was left behind.
        assertEquals(null, TestSupport.dialogMessage());
    }

    @Test
    public void protectedChannelAsksForItsCodeBeforePlaying() throws Exception {
        TvGuideActivity guide = openGuide();
        TvGuideChannel channel = App.getComponent().getTvDataSource().getChannelById(202L);

        // The number is confirmed as usual, but the channel is the protected one.
        chooseChannelByNumber(guide, channel.getNumber());
        // The code dialog appears after the number dialog, so the test polls until the latest
        // dialog is the one with the password field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.password_input) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.password_input);
        assertNotNull("the protected channel asks for its code", code);
        VideoView video = guide.findViewById(R.id.tv_playback_exomedia_video_view);
        // Until the code is given, nothing has been handed to the player.
        assertEquals(null, video.getVideoUri());

        // Only after the code is entered and confirmed does a URI reach the video view.
        code.setText("0000");
        confirm(dialog);
        waitFor(() -> video.getVideoUri() != null);
        assertNotNull(video.getVideoUri());
    }

    @Test
    public void upPastTheFirstProgramLoadsThePreviousDay() throws Exception {
        TvGuideActivity guide = openGuide();
        TvGuideContext context = App.getComponent().getTvGuideContext();
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two Rights from CATEGORIES reach SCHEDULE.
        assertEquals(TvPane.SCHEDULE, context.getFocusPane());
        RecyclerView schedule = guide.findViewById(R.id.tv_schedule_list);
        // The schedule must have items before Up can move through them.
        waitFor(() -> schedule.getAdapter() != null && schedule.getAdapter().getItemCount() > 0);
        LocalDate today = App.getComponent().getTvDataSource().getCurrentDate();

        // Up is pressed until the browsing date becomes yesterday. The 200-press bound stops the
        // loop if that never happens, and the assertions below then fail instead.
        for (int i = 0; i < 200 && !today.minusDays(1).equals(context.getBrowsingDate()); i++) {
            press(guide, KeyEvent.KEYCODE_DPAD_UP);
        }
        // The browsing date can change before that day's schedule has loaded, so the test waits
        // for the schedule itself.
        waitFor(() -> context.getCurrentSchedule() != null
                && today.minusDays(1).equals(context.getCurrentSchedule().getDate()));
        assertEquals(today.minusDays(1), context.getBrowsingDate());
        assertEquals(today.minusDays(1), context.getCurrentSchedule().getDate());
        // The adapter shows exactly the loaded day's programs, so the list was replaced by the
        // previous day rather than added to.
        assertEquals(context.getCurrentSchedule().getItems().size(), schedule.getAdapter().getItemCount());
    }

    @Test
    public void oneTapOnAWeekDayLoadsThatDaysSchedule() throws Exception {
        TvGuideActivity guide = openGuide();
        TvGuideContext context = App.getComponent().getTvGuideContext();
        LocalDate yesterday = App.getComponent().getTvDataSource().getCurrentDate().minusDays(1);
        // This is the index of yesterday in the week-day strip, and it is the adapter position
        // clicked below.
        int position = App.getComponent().getTvDataSource().getWeekDayRange().getWeekDayPosition(yesterday);
        // The week days stand in the program pane, shown in full when it has the focus.
        for (int i = 0; i < 3; i++) press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        RecyclerView days = guide.findViewById(R.id.tv_program_week_days);
        // The strip's adapter must reach the index before the test can scroll to it.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() > position);
        // Under Robolectric the list lays nothing out by itself. Scrolling, measuring and laying
        // out make it bind a view holder at the position, which would otherwise be null.
        days.scrollToPosition(position);
        days.measure(2000, 200);
        days.layout(0, 0, 2000, 200);

        // A single click on the day is all the test gives; no OK key or second tap follows.
        days.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> context.getCurrentSchedule() != null && yesterday.equals(context.getCurrentSchedule().getDate()));
        assertEquals(yesterday, context.getCurrentSchedule().getDate());
    }

    @Test
    public void channelFoundBySearchBringsItsScheduleAndPlaysFromIt() throws Exception {
        TvGuideActivity guide = openGuide();
        TvGuideContext context = App.getComponent().getTvGuideContext();
        // The search key is pressed with the focus on the channel list.
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(guide, KeyEvent.KEYCODE_SEARCH);
        // The search dialog fragment is found by the tag it was shown with, which is its simple
        // class name.
        SearchViewDialogFragment search = (SearchViewDialogFragment) guide.getSupportFragmentManager()
                .findFragmentByTag(SearchViewDialogFragment.class.getSimpleName());
        ((SearchView) search.getDialog().findViewById(R.id.search_view_input)).setQuery("Cinema", false);
        RecyclerView suggestions = search.getDialog().findViewById(R.id.search_view_suggestions_list);
        // Suggestions arrive asynchronously after the query is set.
        waitFor(() -> suggestions.getAdapter().getItemCount() > 0);
        // The measure and layout calls make the list bind a view holder at position 0, so the
        // first suggestion can be clicked.
        suggestions.measure(1000, 1000);
        suggestions.layout(0, 0, 1000, 1000);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a suggestion loads that channel's schedule; the test polls until the schedule
        // belongs to channel 201.
        waitFor(() -> context.getCurrentSchedule().getChannelId() == 201L);

        assertEquals(201L, context.getCurrentChannel().getId());
        assertEquals(Long.valueOf(201L), context.getCurrentSchedule().getChannelId());
        // OK on the schedule plays a program of the channel found, not of the former one.
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The Right before this moved the focus from channels to the schedule, so OK plays the
        // selected program of the schedule now shown.
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER);
        VideoView video = guide.findViewById(R.id.tv_playback_exomedia_video_view);
        waitFor(() -> video.getVideoUri() != null);
        // The program played belongs to 201, not to the channel that was current before the
        // search.
        assertEquals(Long.valueOf(201L), context.getCurrentPlaybackProgram().getChannelId());
    }

    @Test
    public void archiveProgramSeeksOneStepPerKeyAndGoesOnToTheNextProgramAtItsEnd() throws Exception {
        TvGuideActivity guide = openGuide();
        TvGuideContext context = App.getComponent().getTvGuideContext();
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        RecyclerView schedule = guide.findViewById(R.id.tv_schedule_list);
        waitFor(() -> schedule.getAdapter() != null && schedule.getAdapter().getItemCount() > 0);
        // Two Ups from the current program reach an earlier one, which the next assertion requires
        // to be a record.
        press(guide, KeyEvent.KEYCODE_DPAD_UP);
        press(guide, KeyEvent.KEYCODE_DPAD_UP);
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER);
        VideoView video = guide.findViewById(R.id.tv_playback_exomedia_video_view);
        waitFor(video::isPlaying);
        // The record is kept so that identity can show later that a different program took over.
        TvGuideProgram record = context.getCurrentPlaybackProgram();
        assertEquals(TvProgramDisposition.RECORD, record.getDisposition());

        // One fast-forward press (press and release) steps one minute, sought once the presses pause.
        long position = video.getCurrentPosition();
        press(guide, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Moving the clock on 1.5 seconds lets the delayed seek run. The 1,000 ms tolerance allows
        // for playback that went on during the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(60_000, video.getCurrentPosition() - position, 1_000);

        // At the end of the record the next program of the schedule plays from its start.
        video.seekTo(video.getDuration() - 2_000);
        // A new program object and running playback together mark the switch at the record's end.
        waitFor(() -> context.getCurrentPlaybackProgram() != record && video.isPlaying());
        TvGuideDaySchedule day = context.getCurrentSchedule();
        // The expected program is the one at the record's position plus one in the current day's
        // schedule.
        assertEquals(day.getProgramAtPosition(day.getProgramPosition(record) + 1), context.getCurrentPlaybackProgram());
        // Under 30 seconds shows that the next program started near its beginning, not at the
        // earlier seek offset.
        assertTrue(video.getCurrentPosition() < 30_000);
    }
}
