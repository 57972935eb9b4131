/*
 * Hosts the phone VOD card: a video block above a data block showing title, details and series.
 * onCreateView builds three presenters. The data presenter and the playback presenter share one
 * inner view object, and the video layout presenter comes from the host activity. showVod starts a
 * fetch. When data arrives, the inner view sends the item to playback, signals the layout
 * presenter and fills either a plain data table or a pager. The pager has a description tab
 * followed by one tab per season, and seriesAdapter tracks the series page currently shown.
 */
package org.garrivel.android.tvlab.mobile.vod.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoEvent;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;
import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutView;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListHeader;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.greenrobot.eventbus.EventBus;

public class VodCardPhoneFragment extends Fragment {

    /**
     * Used as the prefix of the exception message when the host does not implement Listener.
     */
    public static final String TAG = "VodCardPhoneFragment";

    @BindView(R.id.vod_card_phone)
    protected ViewGroup mRootView;

    @BindView(R.id.vod_card_phone_video_block)
    protected ViewGroup mVideoViewBlock;

    @BindView(R.id.vod_card_phone_data_block)
    protected ViewGroup mDataViewBlock;

    @BindView(R.id.vod_card_phone_gesture_video_overlay)
    protected FrameLayout mGestureVideoOverlay;

    @BindView(R.id.vod_card_phone_video_close_button)
    protected ImageButton mCloseButton;

    @BindView(R.id.vod_card_phone_title)
    protected TextView mTitleTextView;

    @BindView(R.id.vod_card_phone_data_table_page)
    protected View mDataTablePageView;

    @BindView(R.id.vod_card_phone_data_table_text)
    protected TextView mDataTableTextView;

    @BindView(R.id.vod_card_phone_content_view_tabs)
    protected TabLayout mContentTabLayout;

    @BindView(R.id.vod_card_phone_content_view_pager)
    protected ViewPager mContentViewPager;

    @BindView(R.id.vod_card_phone_message_overlay)
    protected TextView mMessageToast;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private Listener mListener;
    private VodCardDataPhoneContract.Presenter mDataPresenter;
    private VodPlaybackPhoneContract.Presenter mPlaybackPresenter;
    private PhoneVideoLayoutContract.Presenter mVideoLayoutPresenter;
    private PhoneVideoLayoutContract.View mVideoLayoutView;

    /**
     * Adapter of the series page that is currently primary in the pager. Null until a series page
     * has been shown.
     */
    private VodCardPhoneSeriesAdapter seriesAdapter;

    @OnClick(R.id.vod_card_phone_video_close_button)
    void onCloseButtonClick() {
        mPlaybackPresenter.stop();
        mVideoLayoutPresenter.close();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Listener, otherwise attaching fails with
        // IllegalStateException.
        if (context instanceof Listener) {
            mListener = (Listener) context;
        } else {
            throw new IllegalStateException(TAG + ": listener not implemented!");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.vod_card_phone_fragment, container, false);
        // Binding must happen first, because the playback adapter and layout view below take the
        // bound view groups and close button.
        ButterKnife.bind(this, rootView);

        // Needs mListener, so onAttach must have run before this.
        mVideoLayoutPresenter = mListener.provideVideoLayoutPresenter();

        // The same view instance is given to both the data presenter and the playback presenter,
        // so both report through it.
        MvpVodCardDataView dataView = new MvpVodCardDataView();
        mDataPresenter = new VodCardDataPhonePresenter(getContext(), dataView);

        // Playback drives the video inside the video block and is shared with the layout view
        // created below.
        VodPlaybackPhoneContract.Playback playback =
                new VodPlaybackPhoneAdapter(getContext(),
                        mVideoViewBlock,
                        mVideoLayoutPresenter,
                        mCloseButton);
        mPlaybackPresenter = new VodPlaybackPhonePresenter(getContext(), playback, dataView);

        mVideoLayoutView = new PhoneVideoLayoutView(this,
                new PhoneVideoLayoutView.VideoLayout(
                        mRootView,
                        mVideoViewBlock,
                        mDataViewBlock,
                        mGestureVideoOverlay),
                mVideoLayoutPresenter,
                playback);
        // The layout presenter gets its view only after the view exists. The presenter object
        // itself comes from the host.
        mVideoLayoutPresenter.setView(mVideoLayoutView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Presenters start in this order: data, layout, playback.
        mDataPresenter.start();
        mVideoLayoutPresenter.start();
        mPlaybackPresenter.start();
    }

    public PhoneVideoLayoutContract.View getVideoLayoutView() {
        return mVideoLayoutView;
    }

    @Override
    public void onPause() {
        // Playback is paused before the fragment's own pause.
        mPlaybackPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        mPlaybackPresenter.onStop();
    }

    public void showVod(Long vodId) {
        // Ignored if the fragment is not added or onCreateView has not yet created the presenter.
        if (isAdded() && mDataPresenter != null) {
            mDataPresenter.fetchData(vodId);
        }
    }

    /**
     * Page 0 shows the description. Pages 1 and up each show one group of series items, and their
     * keys match the pager positions.
     */
    private class DescriptionAndSeriesPagerAdapter extends PagerAdapter {

        /**
         * Both maps stay null when there are no items, and then getCount is 1.
         */
        Map<Integer, VodItemContentListHeader> mHeaders;
        Map<Integer, List<VodItemContentListItem>> mPages;

        String mDescription;
        /**
         * Passed unchanged to each series page adapter.
         */
        int mInitialPagePosition;
        LayoutInflater mInflater;

        DescriptionAndSeriesPagerAdapter(Context context,
                                         String description,
                                         List<VodItemContentListItem> items,
                                         int initialPagePosition
        ) {
            mDescription = description;
            mInitialPagePosition = initialPagePosition;
            prepareTabsAndPagesContents(items);
            mInflater = LayoutInflater.from(context);
        }

        private void prepareTabsAndPagesContents(List<VodItemContentListItem> items) {
            // Null or empty input leaves only the description page.
            if (items == null || items.isEmpty()) {
                return;
            }
            final Integer firstItemSeason = items.get(0).getSeason();
            // Only the first item decides whether items are grouped by season. Once they are
            // grouped, every item must carry a season, since it is unboxed to int below.
            if (firstItemSeason != null) {
                mHeaders = new LinkedHashMap<>(); // keep insertion order!
                mPages = new LinkedHashMap<>();

                // The first pass numbers seasons by first appearance: seasons 2, 2, 1, 3 map to
                // pages 1, 1, 2, 3.
                int pageIndex = 1;
                Map<Integer, Integer> seasonPages = new LinkedHashMap<>();
                for (VodItemContentListItem item : items) {
                    int currentSeason = item.getSeason();
                    if (!seasonPages.containsKey(currentSeason)) {
                        seasonPages.put(currentSeason, pageIndex);
                        pageIndex++;
                    }
                }
                for (VodItemContentListItem item : items) {
                    Integer currentPageIndex = seasonPages.get(item.getSeason());
                    if (currentPageIndex == null) {
                        continue;
                    }
                    // Tab titles use the page number, not the season value, so in the example
                    // above season 2 is titled with 1.
                    final String tabTitleSeason =
                            getString(R.string.title_season, currentPageIndex);
                    VodItemContentListHeader header = mHeaders.get(currentPageIndex);
                    if (header == null) {
                        // A page is created with count 1 for its first item, and each further item
                        // increments the count.
                        header = new VodItemContentListHeader(currentPageIndex, 1);
                        header.setTitle(tabTitleSeason);
                        mHeaders.put(currentPageIndex, header);
                        List<VodItemContentListItem> pageItemsList = new ArrayList<>();
                        pageItemsList.add(item);
                        mPages.put(currentPageIndex, pageItemsList);
                    } else {
                        header.incrementCount();
                        mPages.get(currentPageIndex).add(item);
                    }
                }
            } else {
                // Without seasons, all items go on a single page with a count equal to the list
                // size.
                VodItemContentListHeader header =
                        new VodItemContentListHeader(1, items.size());
                header.setTitle(getString(R.string.tab_label_vod_series));
                mHeaders = new LinkedHashMap<>(1);
                mHeaders.put(1, header);

                mPages = new LinkedHashMap<>(1);
                mPages.put(1, new ArrayList<>(items));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is always the description. A position with no header falls back to a
            // placeholder title.
            if (position == 0) {
                return getString(R.string.tab_label_vod_description);
            }
            if (mHeaders != null && mHeaders.get(position) != null) {
                return mHeaders.get(position).getTitle();
            }
            return " -- ";
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The description page reuses the data table layout and shows the text passed to the
            // constructor.
            if (position == 0) {
                View view = mInflater.inflate(
                        R.layout.vod_card_phone_data_table_page, container, false);

                TextView dataTableTextView = view.findViewById(R.id.vod_card_phone_data_table_text);
                dataTableTextView.setText(mDescription);

                container.addView(view);
                return view;
            }
            // Each series page is a vertical RecyclerView over that page's items, which reports
            // item actions to the data presenter.
            RecyclerView view = (RecyclerView) mInflater.inflate(
                    R.layout.vod_card_phone_list_series_page, container, false);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                    getContext(), LinearLayoutManager.VERTICAL, false);
            view.setLayoutManager(layoutManager);

            // The field is pointed at the shown page's adapter in setPrimaryItem, so
            // onSeriesCompleted reaches the shown page.
            VodCardPhoneSeriesAdapter pageAdapter = new VodCardPhoneSeriesAdapter(
                    getContext(),
                    mPages.get(position),
                    mInitialPagePosition,
                    mDataPresenter);
            view.setAdapter(pageAdapter);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are removed from the container when the pager releases them, so
            // instantiateItem builds them again later.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // Only series pages replace the field. When the description page becomes primary, the
            // last series adapter is kept.
            if (object instanceof RecyclerView) {
                seriesAdapter = (VodCardPhoneSeriesAdapter) ((RecyclerView) object).getAdapter();
            }
        }

        @Override
        public int getCount() {
            // For example, three season pages give 4 tabs.
            return mPages != null ? 1 + mPages.size() : 1; // +1 for dataTable
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }


    }

    /**
     * Implemented by the host activity, which owns the video layout presenter.
     */
    public interface Listener {
        PhoneVideoLayoutContract.Presenter provideVideoLayoutPresenter();
    }

    /**
     * Receives the data presenter's and playback presenter's calls. It forwards playback events to
     * the playback and layout presenters and fills the bound views.
     */
    private class MvpVodCardDataView extends MvpBaseView
            implements VodCardDataPhoneContract.View {

        MvpVodCardDataView() {
            super(VodCardPhoneFragment.this.getContext());

        }

        @Override
        public void onDataReady(VodGuideListingItem data) {
            // The whole item is handed to playback, and the layout is told an item was selected.
            mPlaybackPresenter.onPlaybackRequested(data);
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.ITEM_TO_PLAY_SELECTED);
        }

        @Override
        public void onPlaybackRequested(VodGuideListingItem data, int selectedItemPosition) {
            // Same as onDataReady, but playback starts at the chosen position.
            mPlaybackPresenter.onPlaybackRequested(data, selectedItemPosition);
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.ITEM_TO_PLAY_SELECTED);
        }

        @Override
        public void onPlaybackCompleted() {
            // When playback finishes, the layout presenter gets a dismissed event.
            mVideoLayoutPresenter.onPresentationChangeEvent(PhoneVideoEvent.DISMISSED);
        }

        @Override
        public VodCardPhoneFragment.MvpVodCardDataView showTitle(String title) {
            // An empty title hides the title view instead of clearing it.
            if (!TextUtils.isEmpty(title)) {
                mTitleTextView.setText(title);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }
            return this;
        }

        @Override
        public VodCardDataPhoneContract.View showDataTable(String dataTableText) {
            // Single-video layout: the data table page is shown and the pager and tabs are hidden.
            mDataTablePageView.setVisibility(View.VISIBLE);
            mContentViewPager.setVisibility(View.GONE);
            mContentTabLayout.setVisibility(View.GONE);
            mDataTableTextView.setText(dataTableText);
            return this;
        }

        @Override
        public VodCardDataPhoneContract.View showDataTableAndSeries(String dataTableText, List<VodItemContentListItem> series, int selectedItemPosition) {
            mDataTablePageView.setVisibility(View.GONE);
            mContentViewPager.setVisibility(View.VISIBLE);
            mContentTabLayout.setVisibility(View.VISIBLE);

            // A new adapter is built on each call, replacing the previous pages.
            DescriptionAndSeriesPagerAdapter adapter = new DescriptionAndSeriesPagerAdapter(
                    VodCardPhoneFragment.this.getContext(), dataTableText, series, selectedItemPosition);

            mContentViewPager.setAdapter(adapter);
            mContentViewPager.setCurrentItem(1); // open the first series page by default
            // Tabs are linked after the adapter is set, so they take their titles from
            // getPageTitle.
            mContentTabLayout.setupWithViewPager(mContentViewPager);
            return this;
        }

        @Override
        public void onSeriesCompleted(int seriesItemPosition) {
            // Null until a series page has been primary, and in that case the completion is not
            // shown.
            if (seriesAdapter != null) {
                seriesAdapter.setSeriesCompleted(seriesItemPosition);
            }
        }

        @Override
        public TextView getAnimatedMessageView() {
            return mMessageToast;
        }
    }
}
