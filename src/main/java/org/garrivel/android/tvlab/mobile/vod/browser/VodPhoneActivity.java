/*
 * Runs the phone VOD screen: a pager fragment sits in the guide dock, a VOD card fragment sits in
 * the video dock, and a video layout presenter decides the title, toolbar visibility and back
 * handling. onCreate builds that presenter first, because the title and every later callback rely
 * on it. It creates the fragments only on a fresh start; after recreation it finds them by dock
 * id. The search view in the options menu sends submitted queries and close events to actions that
 * a fragment registers through subscribeSearchActions, so search does nothing until that call.
 * Switching to another section dismisses the video, changes the mode where needed and finishes
 * this activity before the base class opens the target.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.mobile.PhoneBaseActivity;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoEvent;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutPresenter;
import org.garrivel.android.tvlab.mobile.vod.browser.search.VodSearchResultsPhoneContract;
import org.garrivel.android.tvlab.mobile.vod.browser.search.VodSearchResultsPhoneFragment;
import org.garrivel.android.tvlab.mobile.vod.browser.search.VodSearchResultsPhonePresenter;
import org.garrivel.android.tvlab.mobile.vod.player.VodCardPhoneFragment;

import rx.functions.Action0;
import rx.functions.Action1;

public class VodPhoneActivity
        extends PhoneBaseActivity
        implements VodPhonePagerFragment.Listener,
        VodListingPhoneFragment.Listener,
        VodCardPhoneFragment.Listener,
        VodSearchResultsPhoneFragment.Listener {

    static {
        //enables vector drawables loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Frame for the VOD card fragment; its id serves both to add the fragment and to find it again
     * after recreation.
     */
    @BindView(R.id.vod_phone_activity_video_dock)
    FrameLayout mVideoDock;

    /**
     * Frame for the pager fragment; its id is used the same way as the video dock's.
     */
    @BindView(R.id.vod_phone_activity_guide_dock)
    FrameLayout mGuideDock;

    private VodPhonePagerFragment mVodPagerFragment;
    private VodCardPhoneFragment mVodCardPhoneFragment;

    private Menu mOptionsMenu;
    private SearchView mSearchView;
    /**
     * Stays null until a fragment subscribes; while it is null, submitted queries are left to the
     * search view's default handling.
     */
    private Action1<String> mSearchQueryAction;
    private Action0 mOnSearchClosedAction;

    /**
     * Created in onCreate; the configuration, back, resume and section handlers all call it
     * without a null check.
     */
    private PhoneVideoLayoutContract.Presenter mVideoLayoutPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.vod_phone_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the title is set, since the title depends on whether the main section is
        // selected.
        mVideoLayoutPresenter = new PhoneVideoLayoutPresenter(
                this, new VideoLayoutWindow(this));

        mToolbar.setTitle(mVideoLayoutPresenter.isMainVodSelected()
                ? R.string.title_vod_activity_main
                : R.string.title_vod_activity_extra);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment manager restores both fragments itself after recreation, so adding new ones
        // here would put a second fragment in each dock.
        if (savedInstanceState != null) {
            mVodCardPhoneFragment =
                    (VodCardPhoneFragment) fm.findFragmentById(mVideoDock.getId());
            mVodPagerFragment = (VodPhonePagerFragment) fm.findFragmentById(mGuideDock.getId());
            return;
        }

        mVodCardPhoneFragment = new VodCardPhoneFragment();
        mVodPagerFragment = new VodPhonePagerFragment();

        fm.beginTransaction()
                .add(mGuideDock.getId(), mVodPagerFragment)
                .add(mVideoDock.getId(), mVodCardPhoneFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.vod_phone_actions_menu, menu);
        // Kept so showVodAndCloseSearchView can collapse the search item; it stays null until the
        // menu is created.
        mOptionsMenu = menu;

        MenuItem searchItem = menu.findItem(R.id.vod_menu_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(new OnSearchActionListener());
        mSearchView.setOnCloseListener(new OnSearchCloseListener());
        // A collapse of the menu item also calls the close action, so closing search through
        // either path notifies the subscriber.
        searchItem.setOnActionExpandListener(new SearchMenuItemExpandListener());

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, including undefined, is reported as a rotation to
        // landscape.
        mVideoLayoutPresenter.onPresentationChangeEvent(
                (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                        ? PhoneVideoEvent.ROTATED_TO_PORTRAIT
                        : PhoneVideoEvent.ROTATED_TO_LANDSCAPE));
        // The listing is rebuilt after every configuration change this activity handles, not only
        // after rotation.
        mVodPagerFragment.recreateVodListing();
    }

    @Override
    public void onBackPressed() {
        // The video layout presenter handles back first; default back runs only when it returns
        // false.
        if (!mVideoLayoutPresenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the drawer highlight and title match the selected section after
        // returning from other screens.
        if (mVideoLayoutPresenter.isMainVodSelected()) {
            mDrawer.setSelection(R.id.tv_guide_menu_action_open_vod_main, false);
            mToolbar.setTitle(R.string.title_vod_activity_main);
        } else {
            mDrawer.setSelection(R.id.tv_guide_menu_action_open_vod_extra, false);
            mToolbar.setTitle(R.string.title_vod_activity_extra);
        }
    }

    @Override
    public void onOpenVodActionMain(MenuItem item) {
        // Already on the main section, so nothing is dismissed and the screen is not reopened.
        if (mVideoLayoutPresenter.isMainVodSelected()) {
            return;
        }
        mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.DISMISSED);
        mVideoLayoutPresenter.switchToVodMain();
        finish();
        super.onOpenVodActionMain(item);
    }

    @Override
    public void onOpenVodActionExtra(MenuItem item) {
        // Mirror of the main handler: it acts only when the main section is currently selected.
        if (!mVideoLayoutPresenter.isMainVodSelected()) {
            return;
        }
        mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.DISMISSED);
        mVideoLayoutPresenter.switchToVodExtra();
        finish();
        super.onOpenVodActionExtra(item);
    }

    @Override
    public void onOpenTvGuideAction(MenuItem item) {
        mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.DISMISSED);
        finish();
        super.onOpenTvGuideAction(item);
    }

    @Override
    public VodSearchResultsPhoneContract.Presenter getSearchPhonePresenter(
            Context context,
            VodSearchResultsPhoneContract.View view,
            long unitId,
            String queryTerm) {
        return new VodSearchResultsPhonePresenter(context, view, unitId, queryTerm);
    }

    @Override
    public PhoneVideoLayoutContract.Presenter provideVideoLayoutPresenter() {
        return mVideoLayoutPresenter;
    }

    @Override
    public void showVod(Long movieId) {
        mVodCardPhoneFragment.showVod(movieId);
    }

    @Override
    public void subscribeSearchActions(Action1<String> queryAction,
                                       Action0 closeAction) {
        mSearchQueryAction = queryAction;
        mOnSearchClosedAction = closeAction;
    }

    /**
     * Selecting a result needs no action from this activity.
     */
    @Override
    public void onSearchResultSelected(long contextualId) {
    }

    @Override
    public void showVodAndCloseSearchView(Long movieId) {
        // A null id, or one that is zero or negative, opens nothing; the search item still
        // collapses.
        if (movieId != null && movieId > 0) {
            mVodCardPhoneFragment.showVod(movieId);
        }
        mOptionsMenu.findItem(R.id.vod_menu_search).collapseActionView();
    }

    private class OnSearchActionListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String filter) {
            // Returning true marks the submit as handled; false lets the search view apply its
            // default submit behaviour.
            if (mSearchQueryAction != null) {
                mSearchQueryAction.call(filter);
                //removes soft keyboard
                mSearchView.clearFocus();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing triggers no search; only a submit sends the query.
            return false;
        }
    }

    private class OnSearchCloseListener implements SearchView.OnCloseListener {
        @Override
        public boolean onClose() {
            if (mOnSearchClosedAction != null) {
                mOnSearchClosedAction.call();
            }
            /*
            Returning false leaves the event unconsumed, so the default
            close behaviour of the search view still applies.
            */
            return false;
        }
    }

    private class SearchMenuItemExpandListener implements MenuItem.OnActionExpandListener {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // True lets the search item expand.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            if (mOnSearchClosedAction != null) {
                mOnSearchClosedAction.call();
            }
            // True lets the collapse go ahead after the subscriber is notified.
            return true;
        }
    }

    private class VideoLayoutWindow extends MvpBaseView implements PhoneVideoLayoutContract.Window {
        public VideoLayoutWindow(Context context) {
            super(context);
        }

        @Override
        public void toggleActionBar(boolean show) {
            // Shows or hides the toolbar; immersive mode below does the inverse, so immersive true
            // matches show false.
            mToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void toggleImmersiveMode(boolean immersive) {
            mToolbar.setVisibility(immersive ? View.GONE : View.VISIBLE);
        }
    }
}
