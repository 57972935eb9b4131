/*
 * Hosts the phone TV guide and connects its toolbar, search and video layout to one
 * PhoneVideoLayoutPresenter. onCreate builds the presenter with a VideoLayoutWindow, docks the
 * schedule fragment in the video dock, removes VOD drawer items according to business rules, and
 * points the search callbacks at this activity's own handlers. Toolbar changes asked for before
 * the options menu or search view exist are stored in nullable fields and applied again in
 * onResume. Typed search text goes from the SearchView listener through mSearchQueryAction to
 * onSearchQuery, which creates or updates a results fragment in the overlay dock; collapsing or
 * closing the search removes it.
 */
package org.garrivel.android.tvlab.mobile.tv;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;

import butterknife.BindView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.mobile.PhoneBaseActivity;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoEvent;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutPresenter;
import org.garrivel.android.tvlab.mobile.tv.channels.TvChannelSelectedPhoneEvent;
import org.garrivel.android.tvlab.mobile.tv.schedule.TvSchedulePhoneFragment;
import org.garrivel.android.tvlab.mobile.vod.browser.search.TvChannelSearchPhonePresenter;
import org.garrivel.android.tvlab.mobile.vod.browser.search.VodSearchResultsPhoneContract;
import org.garrivel.android.tvlab.mobile.vod.browser.search.VodSearchResultsPhoneFragment;
import org.garrivel.android.tvlab.settings.LocaleChangedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;
import rx.functions.Action1;

public class TvGuidePhoneMainActivity extends PhoneBaseActivity implements TvGuidePhoneToolbarControl, VideoLayoutPresenterProvider,
        VodSearchResultsPhoneFragment.Listener {

    static {
        // Runs once when the class loads, so the setting is already in place before any instance
        // inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final int REQUEST_CODE_SEARCH = 1111;
    /**
     * Fragment tag under which onPickDateAction shows the presenter's date picker.
     */
    private static final String TAG_SCHEDULE_DATE_PICKER = "TAG_SCHEDULE_DATE_PICKER";

    private Menu mOptionsMenu;
    private SearchView mSearchView;

    /**
     * Requests made before onCreateOptionsMenu has run; null means nothing is pending. Boxed
     * Booleans keep "never requested" apart from false.
     */
    private CharSequence mInitialSearchQueryHint;
    private Boolean mInitialCalendarPickerActionDisplay;
    private Boolean mInitialSearchActionDisplay;

    /**
     * Set through subscribeSearchActions; onCreate points them at onSearchQuery and
     * onSearchClosed, but any caller of that method can replace them.
     */
    private @Nullable Action1<String> mSearchQueryAction;
    private @Nullable Action0 mOnSearchClosedAction;
    /**
     * Non-null only while a results fragment has been added to the overlay dock; onSearchQuery
     * uses it to choose between creating and updating.
     */
    private @Nullable VodSearchResultsPhoneFragment mSearchResultsFragment;
    private @Nullable String mLastSearchQuery;

    @BindView(R.id.tv_guide_activity_overlay_dock) FrameLayout mOverlayDock;
    @BindView(R.id.tv_guide_activity_video_dock) FrameLayout mVideoDock;

    private PhoneVideoLayoutContract.Presenter mVideoLayoutPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.tv_guide_phone_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // mVideoDock and mDrawer are read below, so the base class call has to come first.
        super.onCreate(savedInstanceState);

        // The activity layout is inflated.
        mVideoLayoutPresenter = new PhoneVideoLayoutPresenter(this, new VideoLayoutWindow());

        // Initially put the full TV schedule.
        getSupportFragmentManager().beginTransaction().
            replace(mVideoDock.getId(), new TvSchedulePhoneFragment()).
        commit();

        // Remove the Video On Demand drawer item if it's not supported at all.
        if (BusinessRule.OPTION_SUPPORT_VOD.no()) {
            // The main VOD item is removed when VOD is unsupported; otherwise it is removed only
            // if either hide rule holds and the presenter reports no subscription. For example,
            // VOD supported, HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED set and no subscription removes it.
            mDrawer.removeItem(R.id.tv_guide_menu_action_open_vod_main);
        }
        // Else, remove the Video On Demand drawer item if we want it hidden (by default) and it's not yet subscribed.
        else if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes() ||
                BusinessRule.HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED.yes()) {
            if (!mVideoLayoutPresenter.isVodSubscribed()) {
                mDrawer.removeItem(R.id.tv_guide_menu_action_open_vod_main);
            }
        }

        // Remove the Extra Video On Demand drawer item if it's not supported at all.
        if (BusinessRule.OPTION_SUPPORT_EXTRA_VOD.no()) {
            // Unlike the main item, the extra item looks only at HIDE_UNSUBSCRIBED_VOD when
            // deciding whether to hide an unsubscribed section.
            mDrawer.removeItem(R.id.tv_guide_menu_action_open_vod_extra);
        }
        // Else, remove the Extra Video On Demand drawer item if we want it hidden (by default) and it's not yet subscribed.
        else if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes()) {
            if (!mVideoLayoutPresenter.isExtraVodSubscribed()) {
                mDrawer.removeItem(R.id.tv_guide_menu_action_open_vod_extra);
            }
        }

        // These lambdas are what the query and collapse listeners call later.
        subscribeSearchActions(query -> onSearchQuery(query), () -> onSearchClosed());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tv_guide_phone_actions_menu, menu);

        // From here on the toolbar toggles act on the menu directly instead of storing values for
        // onResume.
        mOptionsMenu = menu;

        final MenuItem searchAction = mOptionsMenu.findItem(R.id.tv_guide_menu_search);
        mSearchView = (SearchView) searchAction.getActionView();

        mSearchView.setOnQueryTextListener(new OnSearchActionListener());

        mSearchView.setOnCloseListener(new OnSearchCloseListener());

        mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // On expand/collapse action (our main callback).
        searchAction.setOnActionExpandListener(new SearchMenuItemExpandListener());

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Every orientation other than portrait, including an undefined one, is reported as
        // landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.ROTATED_TO_PORTRAIT);
        } else {
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.ROTATED_TO_LANDSCAPE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so a sticky LocaleChangedEvent posted while stopped
        // arrives on the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set the primary selection.
        mDrawer.setSelection(R.id.tv_guide_menu_action_open_tv_guide, false);

        // Applies stored toolbar requests; if the menu still doesn't exist, the toggle methods
        // just store the value again.
        if (mInitialSearchQueryHint != null) {
            changeSearchHint(mInitialSearchQueryHint);
        }

        if (mInitialCalendarPickerActionDisplay != null) {
            toggleCalendarPickerAction(mInitialCalendarPickerActionDisplay);
        }

        if (mInitialSearchActionDisplay != null) {
            toggleSearchAction(mInitialSearchActionDisplay);
        }
    }

    @Override
    public void onOpenVodActionMain(MenuItem action) {

        // The presenter is told the video is dismissed before it switches sections and before the
        // base class handles the drawer action.
        mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.DISMISSED);
        mVideoLayoutPresenter.switchToVodMain();

        super.onOpenVodActionMain(action);
    }

    @Override
    public void onOpenVodActionExtra(MenuItem action) {

        mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.DISMISSED);
        mVideoLayoutPresenter.switchToVodExtra();

        super.onOpenVodActionExtra(action);
    }

    @Override
    public void onBackPressed() {

        // The presenter gets the back press first, and the default handling runs only when it
        // returns false.
        if (!mVideoLayoutPresenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public PhoneVideoLayoutContract.Presenter provideVideoLayoutPresenter() {
        return mVideoLayoutPresenter;
    }

    @Override
    public TvGuidePhoneToolbarControl setToolbarTitle(String title) {
        mToolbar.setTitle(title);
        return this;
    }

    @Override
    public TvGuidePhoneToolbarControl toggleToolbarBackButton(boolean visible) {
        // Does nothing except return this, so chained calls still work.
        return this;
    }

    @Override
    public TvGuidePhoneToolbarControl toggleSearchAction(boolean visible) {
        // Before the menu exists the value goes to mInitialSearchActionDisplay, and onResume
        // applies it.
        if (mOptionsMenu != null) {
            mOptionsMenu.findItem(R.id.tv_guide_menu_search).setVisible(visible);
        }
        else {
            mInitialSearchActionDisplay = visible;
        }
        return this;
    }

    @Override
    public TvGuidePhoneToolbarControl toggleCalendarPickerAction(boolean visible) {
        if (mOptionsMenu != null) {
            mOptionsMenu.findItem(R.id.tv_guide_menu_action_pick_date).setVisible(visible);
        }
        else {
            mInitialCalendarPickerActionDisplay = visible;
        }

        return this;
    }

    @Override
    public TvGuidePhoneToolbarControl changeSearchHint(CharSequence hint) {
        // Keyed on the search view rather than the menu, because the hint lives on the SearchView.
        if (mSearchView != null) {
            mSearchView.setQueryHint(hint);
        }
        else {
            mInitialSearchQueryHint = hint;
        }
        return this;
    }

    @Override
    public TvGuidePhoneToolbarControl subscribeSearchActions(Action1<String> onSearchQuery, Action0 onSearchClosed) {
        mSearchQueryAction = onSearchQuery;
        mOnSearchClosedAction = onSearchClosed;
        return this;
    }

    @Override
    public void closeSearchView() {
        // Expects the options menu to exist. Collapsing fires onMenuItemActionCollapse, which runs
        // the close action and removes the results fragment.
        mOptionsMenu.findItem(R.id.tv_guide_menu_search).collapseActionView();
    }

    @Override
    public VodSearchResultsPhoneContract.Presenter getSearchPhonePresenter(Context context, VodSearchResultsPhoneContract.View view, long categoryId, String query) {
        // Results fragments get a channel search presenter from here, so their results are TV
        // channels.
        return new TvChannelSearchPhonePresenter(context, view, categoryId, query);
    }

    @Override
    public void onSearchResultSelected(long mediaId) {

        // Listeners on the bus learn of the chosen channel before the search view is collapsed.
        final TvChannelSelectedPhoneEvent event = new TvChannelSelectedPhoneEvent(mediaId);
        EventBus.getDefault().post(event);

        closeSearchView();
    }

    /*
     * MenuItem.OnActionExpandListener callbacks.
     */

    /**
     * On expand/collapse action listener.
     */
    private class SearchMenuItemExpandListener implements MenuItem.OnActionExpandListener {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {

            // Returning false keeps the search action from expanding when channel search is turned
            // off.
            if (BusinessRule.OPTION_SEARCH_CHANNEL.no()) {
                Toast.makeText(TvGuidePhoneMainActivity.this, R.string.feature_not_available, Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {

            // Collapsing runs the close action; by default that is onSearchClosed, which removes
            // the results fragment.
            mOnSearchClosedAction.call();

            return true;
        }
    }

    /**
     * On query text listener.
     */
    private class OnSearchActionListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String text) {
            // Returning false leaves submit to the SearchView; results are driven by text changes
            // instead.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String text) {

            // Shows the toast on every text change while channel search is turned off, and leaves
            // the event unconsumed.
            if (BusinessRule.OPTION_SEARCH_CHANNEL.no()) {
                Toast.makeText(TvGuidePhoneMainActivity.this, R.string.feature_not_available, Toast.LENGTH_LONG).show();
                return false;
            }

            // Consume the event.
            if (mSearchQueryAction != null) {
                // The event counts as consumed only when a query action is subscribed.
                mSearchQueryAction.call(text);
                return true;
            }
            else {
                return false;
            }
        }
    }

    private void onSearchQuery(String query) {

        // Empty text, as when the user clears the field, is ignored, and no fragment transaction
        // is started once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed() || query.isEmpty()) {
            return;
        }

        // The first non-empty query creates the fragment with the current category id, or 0 when
        // there is none; later queries go to that same fragment. Typing "a" then "ab" creates
        // once, then updates with "ab".
        if (mSearchResultsFragment == null) {

            TvGuideCategory tvGuideCategory = App.getComponent().getTvGuideContext().getCurrentCategory();

            mSearchResultsFragment = VodSearchResultsPhoneFragment.newInstance(
                tvGuideCategory != null ? tvGuideCategory.getId(): 0L, query, false,
                R.layout.tv_channel_search_result_item
            );

            getSupportFragmentManager().beginTransaction().
                replace(mOverlayDock.getId(), mSearchResultsFragment).
                commit();
        }
        else {
            mSearchResultsFragment.onSearchQuery(query);
        }

        mLastSearchQuery = query;
    }

    /**
     * The search has been dismissed.
     */
    private void onSearchClosed() {

        // Nothing to remove when no results fragment exists or the activity is going away.
        if (isFinishing() || isDestroyed() || mSearchResultsFragment == null) {
            return;
        }

        // Remove the search results fragment.
        getSupportFragmentManager().beginTransaction().
            remove(mSearchResultsFragment).
            commit();

        // Clearing the reference makes the next query build a fresh fragment.
        mSearchResultsFragment = null;
    }

    /*
     * SearchView.OnCloseListener callbacks.
     */

    /**
     * On search view close listener.
     */
    private class OnSearchCloseListener implements SearchView.OnCloseListener {

        @Override
        public boolean onClose() {

            // Null-checked here, because subscribeSearchActions accepts any value for this action.
            if (mOnSearchClosedAction != null) {
                mOnSearchClosedAction.call();
            }

            // Don't consume the event (the search view collapses).
            return false;
        }
    }

    /*
     * Calendar picker callbacks.
     */

    @SuppressWarnings("unused")
    public void onPickDateAction(MenuItem action) {

        // The presenter builds the dialog from the clicked item; it is shown under
        // TAG_SCHEDULE_DATE_PICKER.
        mVideoLayoutPresenter.createDatePicker(action).show(getSupportFragmentManager(), TAG_SCHEDULE_DATE_PICKER);
    }

    /*
     * Event bus callbacks.
     */

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(LocaleChangedEvent event) {
        // The sticky event is removed before recreating, so the new instance won't receive it
        // again on registering in onStart.
        EventBus.getDefault().removeStickyEvent(event);
        recreate();
    }

    /**
     * The presenter changes toolbar visibility through this window.
     */
    private class VideoLayoutWindow extends MvpBaseView implements PhoneVideoLayoutContract.Window {

        public VideoLayoutWindow() {
            super(TvGuidePhoneMainActivity.this);
        }

        @Override
        public void toggleActionBar(boolean visible) {
            mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void toggleImmersiveMode(boolean visible) {
            // Inverse of toggleActionBar: turning immersive mode on hides the toolbar.
            mToolbar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}
