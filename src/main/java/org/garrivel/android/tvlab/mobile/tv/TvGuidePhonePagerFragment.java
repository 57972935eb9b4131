/*
 * Shows a phone TV guide as tabs, one per channel category, in a ViewPager whose pages are
 * channel-list fragments for each category. The presenter is created in onCreateView and started
 * in onStart. Its configure callback on the inner view builds the adapter from the presenter's
 * categories and selects the saved or default page. A single synchronization handler is shared by
 * the pages: page selection moves it from the previous fragment to the new one, and page 0 also
 * starts a channel-programs update. Category-selected events from the event bus, handled between
 * onStart and onStop, jump the pager to the matching tab.
 */
package org.garrivel.android.tvlab.mobile.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.login.LoginImplActivity;
import org.garrivel.android.tvlab.mobile.tv.channels.TvChannelCategorySelectedPhoneEvent;
import org.garrivel.android.tvlab.mobile.tv.channels.TvPhoneChannelListFragment;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationHandler;
import org.garrivel.android.tvlab.tv.guide.TvGuideContract;
import org.garrivel.android.tvlab.tv.guide.TvGuidePresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TvGuidePhonePagerFragment extends Fragment {
    /**
     * Bundle key holding the pager's current index across recreation.
     */
    private final static String STATE_KEY_CURRENT_PAGE = "STATE_KEY_CURRENT_PAGE";

    @BindView(R.id.tv_guide_phone_pager_fragment_view_pager)
    protected ViewPager mCategoriesPager;
    @BindView(R.id.tv_guide_phone_pager_fragment_view_pager_tabs)
    protected TabLayout mTabLayout;
    @BindView(R.id.tv_guide_phone_pager_main_progress_indicator)
    protected ProgressModalView mMainProgressIndicatorView;
    @BindView(R.id.tv_guide_phone_pager_overlay_progress_indicator)
    protected ProgressBar mOverlayProgressIndicatorView;
    @BindView(R.id.tv_guide_phone_pager_fragment_overlay)
    protected ViewGroup mOverlayDock;

    private TvGuidePanePagerAdapter mCategoriesPagerAdapter;
    private TvGuideContract.Presenter mTvGuidePresenter;
    /**
     * Shared by all page fragments; the code moves this one instance between them instead of
     * giving each page its own.
     */
    private ChannelListSynchronizationHandler mChannelListSynchronizationHandler = new ChannelListSynchronizationHandler();

    /**
     * Page to show once the adapter exists; read from saved state in onCreateView and clamped in
     * configure, where the category count is first known.
     */
    private int mInitialPage = 0;


    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_guide_phone_pager_fragment, container, false);
        ButterKnife.bind(this, view);
        // Tabs get their titles from the adapter's getPageTitle once configure sets an adapter;
        // until then the pager has none.
        mTabLayout.setupWithViewPager(mCategoriesPager);
        // Must run before the presenter starts, because configure reads mInitialPage.
        selectInitialPosition(savedInstanceState);


        mCategoriesPager.addOnPageChangeListener(new CategoriesPageChangeListener());

        mTvGuidePresenter = new TvGuidePresenter(getContext(), new TvGuideView());

        return view;
    }

    private void selectInitialPosition(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without the key also yields page 0.
            mInitialPage = savedInstanceState.getInt(STATE_KEY_CURRENT_PAGE, 0);
        } else {
            mInitialPage = 0;
        }
    }

    /**
     * Clamps a saved index past the last category to the last category; with 3 categories a saved
     * 5 becomes 2.
     */
    private void clampInitialPosition(int categoryCount) {
        // With no categories, 0 > -1 holds and Math.max keeps the page at 0 rather than -1.
        if (mInitialPage > categoryCount - 1) {
            mInitialPage = Math.max(categoryCount - 1, 0);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so category events are only handled while the
        // fragment is started.
        EventBus.getDefault().register(this);
        mTvGuidePresenter.start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // When no view was bound there is nothing to save, and a later restore falls back to page
        // 0.
        if (mCategoriesPager != null) {
            outState.putInt(STATE_KEY_CURRENT_PAGE, mCategoriesPager.getCurrentItem());
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        mTvGuidePresenter.saveContext();
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvChannelCategorySelectedPhoneEvent event) {
        if (mCategoriesPager != null) {
            // The presenter maps the event's category id to a tab index.
            mCategoriesPager.setCurrentItem(mTvGuidePresenter.getCategoryPosition(event.getCategoryId()));
        }
    }

    private class TvGuidePanePagerAdapter extends FragmentStatePagerAdapter {
        final List<TvGuideCategory> categories;
        /**
         * Live page fragments by position, filled in instantiateItem and emptied in destroyItem,
         * so a lookup for a destroyed page returns null.
         */
        SparseArray<TvPhoneChannelListFragment> registeredFragments = new SparseArray<>();

        TvGuidePanePagerAdapter(FragmentManager fm, List<TvGuideCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            return TvPhoneChannelListFragment.newInstance(categories.get(position).getId());
        }


        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast holds because getItem only creates TvPhoneChannelListFragment instances.
            TvPhoneChannelListFragment fragment = (TvPhoneChannelListFragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);

            // Page 0 takes the handler and starts an update on creation, but only while the
            // handler is attached to no fragment, so rebuilding page 0 does not pull it away from
            // another page.
            if(position == 0 && !mChannelListSynchronizationHandler.isAttached()) {
                fragment.attachSynchronizationHandler(mChannelListSynchronizationHandler);
                mChannelListSynchronizationHandler.runChannelProgramsUpdate();
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        TvPhoneChannelListFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

    }

    private class TvGuideView extends MvpBaseView implements TvGuideContract.View {

        TvGuideView() {
            super(getContext());
        }

        @Override
        public void configure() {
            if (getActivity() != null) {
                // The adapter uses this fragment's child manager, not the activity's fragment
                // manager.
                mCategoriesPagerAdapter = new TvGuidePanePagerAdapter(getChildFragmentManager(), mTvGuidePresenter.getChannelCategories());
                // Clamping must come before setCurrentItem, since a saved index can exceed a
                // shorter category list after recreation.
                clampInitialPosition(mCategoriesPagerAdapter.getCount());
                mCategoriesPager.setAdapter(mCategoriesPagerAdapter);
                mCategoriesPager.setCurrentItem(mInitialPage);
                // The presenter is told the starting category here as well as through the
                // page-change listener.
                mTvGuidePresenter.onCategorySelected(mInitialPage);

                // The fragment is null if the pager has not instantiated that page yet; the
                // handler then reaches it through instantiateItem (page 0) or a later page
                // selection.
                if (mCategoriesPagerAdapter.getRegisteredFragment(mInitialPage) != null) {
                    mCategoriesPagerAdapter.getRegisteredFragment(mInitialPage).attachSynchronizationHandler(mChannelListSynchronizationHandler);
                }
            }
        }

        @Override
        public ProgressModalView getProgressModal() {
            // The full-screen modal, distinct from the overlay progress bar.
            return mMainProgressIndicatorView;
        }

        @Override
        public void logout() {
            Intent intent = new Intent(getContext(), LoginImplActivity.class);
            // Opens login with the reset extra, then finishAffinity closes this task's activities
            // so the guide is not left behind it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(LoginImplActivity.INTENT_EXTRA_RESET_LOGIN, true);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().finishAffinity();
            }
        }

        @Override
        public void showVodServiceChooser() {

        }

        @Override
        public void switchToVod() {

        }
    }

    private class CategoriesPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * -1 means nothing selected yet, so the first selection detaches from no page.
         */
        int mLastPageSelected = -1;

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Moving from tab 1 to tab 3 detaches the handler from fragment 1, if it still exists,
            // and attaches it to fragment 3.
            mTvGuidePresenter.onCategorySelected(position);
            if (mLastPageSelected >= 0) {
                // the previous page may already be destroyed when jumping to a distant tab
                TvPhoneChannelListFragment lastFragment = mCategoriesPagerAdapter.getRegisteredFragment(mLastPageSelected);
                if (lastFragment != null) {
                    lastFragment.detachSynchronizationHandler();
                }
            }
            mLastPageSelected = position;
            TvPhoneChannelListFragment fragment = mCategoriesPagerAdapter.getRegisteredFragment(position);
            if (fragment != null) {
                fragment.attachSynchronizationHandler(mChannelListSynchronizationHandler);
                // Only selecting page 0 starts a programs update; other pages just take the
                // handler.
                if (position == 0) {
                    mChannelListSynchronizationHandler.runChannelProgramsUpdate();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

}
