/*
 * Covers the phone TV hub that a login opens. openTvScreen goes through the login form, confirms
 * any notice dialog, and builds TvGuidePhoneMainActivity from the intent the login started,
 * keeping its controller for the exit test. The helpers reach into the pager's fragment pages and
 * their channel RecyclerViews, and use reflection on private fields to reach the drawer and the
 * date picker's listener. Most steps poll with waitFor because loading completes asynchronously.
 * The assertions then read both the views and the shared TvGuideContext and data source from
 * App.getComponent().
 */
package org.garrivel.android.tvlab.mobile.tv;

import static org.garrivel.android.tvlab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.mikepenz.materialdrawer.Drawer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.garrivel.android.tvlab.TestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.activity.ToolbarActivity;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.login.LoginImplActivity;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoState;
import org.garrivel.android.tvlab.mobile.tv.channels.TvPhoneChannelListFragment;
import org.garrivel.android.tvlab.mobile.vod.browser.VodPhoneActivity;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone TV screen after a login against the local server of stubs/ (100200300 has both VOD
 * providers, 100200301 only the main one).
 */
@RunWith(RobolectricTestRunner.class)
public class TvPhoneScreenTest {

    @Rule
    public final TestSupport server = new TestSupport();
    /**
     * Set by each openTvScreen call, so it holds the controller of the latest screen opened; the
     * exit test destroys it after leaving.
     */
    private ActivityController<TvGuidePhoneMainActivity> tvController;

    /** Logs in through the login form and opens the phone TV screen it leads to. */
    private TvGuidePhoneMainActivity openTvScreen(String login, String password) throws Exception {
        // Built without an intent and taken through the full lifecycle, rather than being reached
        // from the launcher.
        LoginImplActivity loginActivity = Robolectric.buildActivity(LoginImplActivity.class)
                .create().start().postCreate(null).resume().visible().get();
        ((EditText) loginActivity.findViewById(R.id.edit_login)).setText(login);
        ((EditText) loginActivity.findViewById(R.id.edit_password)).setText(password);
        loginActivity.findViewById(R.id.button_login).performClick();
        Intent[] next = new Intent[1];
        // Done when a started activity appears or when the latest dialog is an AlertDialog; the
        // latter covers notices that wait for confirmation.
        waitFor(() -> (next[0] = shadowOf(loginActivity).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        if (next[0] == null) {
            // A notice (e.g. the subscription expiring soon) is confirmed as a user would.
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> (next[0] = shadowOf(loginActivity).getNextStartedActivity()) != null);
        }
        assertEquals(TvGuidePhoneMainActivity.class.getName(), next[0].getComponent().getClassName());
        // Built with the intent the login started, so the hub receives the extras it carried.
        tvController = Robolectric.buildActivity(TvGuidePhoneMainActivity.class, next[0]);
        TvGuidePhoneMainActivity activity = tvController.create().start().postCreate(null).resume().visible().get();
        // The pager and its adapter exist only after the guide has loaded; the helpers below
        // assume both.
        waitFor(() -> pager(activity) != null && pager(activity).getAdapter() != null);
        return activity;
    }

    private static ViewPager pager(TvGuidePhoneMainActivity activity) {
        return activity.findViewById(R.id.tv_guide_phone_pager_fragment_view_pager);
    }

    /** Shows the category page at position and returns its channel list, laid out. */
    private static RecyclerView channelList(TvGuidePhoneMainActivity activity, int position) throws Exception {
        ViewPager pager = pager(activity);
        // Switching without smooth scroll makes the page current at once.
        pager.setCurrentItem(position, false);
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment already created for
        // that position or creates one, so this is the page the pager holds.
        TvPhoneChannelListFragment page = (TvPhoneChannelListFragment)
                ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        // Waits until the list has laid out its first row, so callers can click position 0 right
        // away.
        waitFor(() -> page.getView() != null && ((RecyclerView) page.getView()
                .findViewById(R.id.fragment_tv_channels_list)).findViewHolderForAdapterPosition(0) != null);
        return page.getView().findViewById(R.id.fragment_tv_channels_list);
    }

    private static long categoryOfPage(TvGuidePhoneMainActivity activity, int position) {
        ViewPager pager = pager(activity);
        // The category id is read from the page's arguments; the favourites test compares it with
        // 1000L.
        return ((TvPhoneChannelListFragment) ((FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, position)).getArguments().getLong(TvPhoneChannelListFragment.ARG_CATEGORY_ID);
    }

    private static Drawer drawer(ToolbarActivity activity) throws Exception {
        // Read by reflection because the field is private.
        Field field = ToolbarActivity.class.getDeclaredField("mDrawer");
        field.setAccessible(true);
        return (Drawer) field.get(activity);
    }

    @Test
    public void hubBuildsOneChannelPagePerCategoryOfTheLoadedGuide() throws Exception {
        TvGuidePhoneMainActivity activity = openTvScreen("100200300", "1234");
        ViewPager pager = pager(activity);
        int count = pager.getAdapter().getCount();
        // The guide's three groups plus the synthetic All and Favourites categories.
        assertEquals(5, count);
        // Each title is followed by '|', so "Sport|" matches a title ending in Sport, such as a
        // page named Sport.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < count; i++) titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        assertTrue(titles.toString(), titles.toString().contains("Sport|"));
        assertTrue(channelList(activity, 0).getAdapter().getItemCount() > 0);
    }

    @Test
    public void tapOnChannelPlaysItInTheEmbeddedVideo() throws Exception {
        TvGuidePhoneMainActivity activity = openTvScreen("100200300", "1234");
        TvGuideContext context = App.getComponent().getTvGuideContext();
        RecyclerView list = channelList(activity, 0);
        // The adapter's stable id for row 0 is later compared with the channel of the playing
        // program.
        long channelId = list.getAdapter().getItemId(0);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoView videoView = activity.findViewById(R.id.phone_playback_view_video_view);
        // The URI is set once a stream address has been resolved for the tapped channel.
        waitFor(() -> videoView.getVideoUri() != null);

        assertNotNull(videoView.getVideoUri());
        assertEquals(channelId, (long) context.getCurrentPlaybackProgram().getChannelId());
        assertEquals(PhoneVideoState.EMBEDDED, context.getCurrentPhoneVideoPresentation());
        View block = activity.findViewById(R.id.tv_schedule_phone_video_block);
        assertTrue(block.isShown());

        // Expand-more floats the video in the bottom right corner, 256x144 dp.
        activity.findViewById(R.id.phone_playback_view_slide_presentation_expand_more).performClick();
        waitFor(() -> context.getCurrentPhoneVideoPresentation() == PhoneVideoState.FLOATING);
        float density = activity.getResources().getDisplayMetrics().density;
        // 144 dp converted to pixels: at density 1.5 the block is expected to be round(216.0) =
        // 216 px high.
        assertEquals(Math.round(144 * density), block.getHeight());
        // The gap between the block's bottom and its parent's bottom equals its bottom margin,
        // which places it in the corner.
        assertEquals(((View) block.getParent()).getHeight() - block.getBottom(),
                ((ViewGroup.MarginLayoutParams) block.getLayoutParams()).bottomMargin);
    }

    @Test
    public void longPressMakesChannelFavouriteAndTheFavouritesPageListsIt() throws Exception {
        TvGuidePhoneMainActivity activity = openTvScreen("100200300", "1234");
        RecyclerView list = channelList(activity, 0);
        long channelId = list.getAdapter().getItemId(0);

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // 100 ms of fake time lets the posted favourite update and row rebind run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(App.getComponent().getTvDataSource().isFavoriteChannel(channelId));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_channel_item_favorite_star).getVisibility());

        // Remains -1 if no page has category 1000; otherwise the last matching page is taken.
        int favourites = -1;
        for (int i = 0; i < pager(activity).getAdapter().getCount(); i++) {
            if (categoryOfPage(activity, i) == 1000L) favourites = i;
        }
        RecyclerView favouritesList = channelList(activity, favourites);
        // Expects no favourites before the long press, so the page holds exactly the channel just
        // pressed.
        assertEquals(1, favouritesList.getAdapter().getItemCount());
        assertEquals(channelId, favouritesList.getAdapter().getItemId(0));
    }

    @Test
    public void pickingAnotherDayReloadsTheScheduleOfThatDay() throws Exception {
        TvGuidePhoneMainActivity activity = openTvScreen("100200300", "1234");
        channelList(activity, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TvGuideContext context = App.getComponent().getTvGuideContext();
        // One day before the date being browsed, not before the device clock.
        LocalDate yesterday = context.getBrowsingDate().minusDays(1);

        // The picker is created but never shown; its listener is invoked directly instead of
        // through a tap.
        CalendarDatePickerDialogFragment picker = activity.provideVideoLayoutPresenter().createDatePicker(null);
        // onDateSet takes a zero-based month while Joda's getMonthOfYear is one-based, so March
        // (3) is passed as 2.
        Field callBack = CalendarDatePickerDialogFragment.class.getDeclaredField("mCallBack");
        callBack.setAccessible(true);
        ((CalendarDatePickerDialogFragment.OnDateSetListener) callBack.get(picker)).onDateSet(picker,
                yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        // Waits until the context holds a schedule dated yesterday.
        waitFor(() -> context.getCurrentSchedule() != null && yesterday.equals(context.getCurrentSchedule().getDate()));

        assertEquals(yesterday, context.getCurrentSchedule().getDate());
        RecyclerView schedule = activity.findViewById(R.id.tv_schedule_phone_schedule_list);
        // The list on screen shows one row per item of that schedule.
        assertEquals(context.getCurrentSchedule().getItems().size(), schedule.getAdapter().getItemCount());
    }

    /** The TextView under root that shows text, or null. */
    private static TextView findText(View root, String text) {
        // contentEquals compares the text as a CharSequence, which may be a Spanned rather than a
        // String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        // Depth-first: returns the first match in child order, or null when no view under root
        // shows the text.
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void drawerShowsOnlyTheVodItemsOfTheAccount() throws Exception {
        TvGuidePhoneMainActivity both = openTvScreen("100200300", "1234");
        assertNotNull(drawer(both).getDrawerItem(R.id.tv_guide_menu_action_open_vod_main));
        assertNotNull(drawer(both).getDrawerItem(R.id.tv_guide_menu_action_open_vod_extra));
        // The items read on the dark slider: light text.
        View slider = drawer(both).getSlider();
        drawer(both).openDrawer();
        waitFor(() -> findText(slider, "Settings") != null);
        // A luminance above 0.5 means a light colour; white gives 1.0 and black gives 0.
        assertTrue(Color.luminance(findText(slider, "Settings").getCurrentTextColor()) > 0.5f);

        // A second login in the same test opens a fresh hub for the account that has only the main
        // provider.
        TvGuidePhoneMainActivity mainOnly = openTvScreen("100200301", "2222");
        assertNotNull(drawer(mainOnly).getDrawerItem(R.id.tv_guide_menu_action_open_vod_main));
        assertNull(drawer(mainOnly).getDrawerItem(R.id.tv_guide_menu_action_open_vod_extra));
        assertFalse(drawer(mainOnly).getDrawerItem(R.id.tv_guide_menu_action_open_tv_guide) == null);
    }

    @Test
    public void exitLeavesForTheLoginAndNothingPlaysBehindIt() throws Exception {
        TvGuidePhoneMainActivity activity = openTvScreen("100200300", "1234");
        VideoView videoView = activity.findViewById(R.id.phone_playback_view_video_view);
        channelList(activity, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The user leaves as soon as the stream address is set; the player may still be preparing it.
        for (int i = 0; i < 3000 && videoView.getVideoUri() == null; i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With its second argument true, setSelection runs the item's click handler as a tap
        // would.
        drawer(activity).setSelection(R.id.tv_guide_menu_action_exit_app, true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginImplActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("INTENT_EXTRA_RESET_LOGIN", false));
        assertTrue(activity.isFinishing());

        // Pauses, stops and destroys the hub as the system would after finish, then lets two
        // seconds of real time and looper work pass before checking that playback has stopped.
        tvController.pause().stop().destroy();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(videoView.isPlaying());
    }

    /** Opens the VOD screen that the drawer item of activity leads to. */
    private static VodPhoneActivity openVodScreen(ToolbarActivity activity, int drawerItem) throws Exception {
        drawer(activity).setSelection(drawerItem, true);
        // Runs work posted by the click, so the start it triggers is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodPhoneActivity.class.getName(), next.getComponent().getClassName());
        VodPhoneActivity vod = Robolectric.buildActivity(VodPhoneActivity.class, next)
                .create().start().postCreate(null).resume().visible().get();
        // Waits for the first unit page to lay out a row, so callers can click it.
        waitFor(() -> vodList(vod) != null && vodList(vod).findViewHolderForAdapterPosition(0) != null);
        return vod;
    }

    private static RecyclerView vodList(VodPhoneActivity vod) {
        ViewPager units = vod.findViewById(R.id.vod_guide_phone_pager_fragment_view_pager);
        // The pager's first child is taken as the listing; the result stays null until a page has
        // been attached.
        return units.getChildCount() > 0 ? (RecyclerView) units.getChildAt(0) : null;
    }

    @Test
    public void drawerVodItemPlaysAPickAndTheOtherVodItemSwitchesProvider() throws Exception {
        VodPhoneActivity vod = openVodScreen(openTvScreen("100200300", "1234"),
                R.id.tv_guide_menu_action_open_vod_main);
        vodList(vod).findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoView videoView = vod.findViewById(R.id.vod_playback_phone_video_view);
        waitFor(() -> videoView.getVideoUri() != null);
        // The stream must come from the stub server's /hls/ path.
        assertTrue(videoView.getVideoUri().toString().startsWith(server.getUrl() + "/hls/"));

        // The extra provider has its own sections: its listing must not stay empty.
        VodPhoneActivity extra = openVodScreen(vod, R.id.tv_guide_menu_action_open_vod_extra);
        // Opening the other provider finishes the current VOD screen instead of stacking a second
        // one.
        assertTrue(vod.isFinishing());
        // Ordinal 1 is the second data context, the one for the extra provider.
        assertEquals(1, App.getComponent().getDataSourceProviderVod().getDataContextOrdinal());
        assertTrue(vodList(extra).getAdapter().getItemCount() > 0);
    }
}
