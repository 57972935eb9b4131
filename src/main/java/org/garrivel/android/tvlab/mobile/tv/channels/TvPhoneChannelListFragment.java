/*
 * Hosts one category's channel list. It builds a vertical RecyclerView, creates a list presenter
 * for the category id in its arguments plus a favourites presenter, and connects both to an inner
 * MvpView. The adapter is created on the first onDataSetChanged and refreshed on later ones. The
 * list presenter is also a ChannelListSynchronizationPresenter; it receives lifecycle calls and a
 * synchronization handler, which may arrive before the presenter exists and is then stored until
 * it does.
 */
package org.garrivel.android.tvlab.mobile.tv.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.fragment.MvpFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationHandler;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationPresenter;
import org.garrivel.android.tvlab.sync.ChannelListSynchronizationView;

public class TvPhoneChannelListFragment extends MvpFragment<TvPhoneChannelListContract.Presenter> {

    public static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";

    @BindView(R.id.fragment_tv_channels_list)
    RecyclerView mListView;
    private TvPhoneChannelListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;

    private ChannelListSynchronizationHandler mSynchronizationHandlerSaved;
    private ChannelListSynchronizationPresenter mSynchronizationPresenter;

    private TvPhoneFavoriteChannelsContract.Presenter mFavoritesPresenter;

    public static TvPhoneChannelListFragment newInstance(long categoryId) {
        TvPhoneChannelListFragment fragment = new TvPhoneChannelListFragment();
        Bundle bundle = new Bundle();
        // The category id travels in the arguments, so it survives when the framework re-creates
        // the fragment.
        bundle.putLong(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_channels_fragment, container, false);
        ButterKnife.bind(this, view);

        mListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(mListLayoutManager);

        // Without arguments the category id defaults to 0.
        long categoryId = getArguments() != null ? getArguments().getLong(ARG_CATEGORY_ID) : 0;
        setModelViewPresenter(categoryId);
        return view;
    }

    private void setModelViewPresenter(long categoryId) {
        // Both presenters share this one view object.
        final MvpView mvpView = new MvpView();
        // A recreated view gets new presenters, so its adapter is built again on the first data change.
        mListAdapter = null;

        mPresenter = new TvPhoneChannelListPresenter(categoryId, mvpView);
        // The cast requires TvPhoneChannelListPresenter to also be a
        // ChannelListSynchronizationPresenter.
        mSynchronizationPresenter = (ChannelListSynchronizationPresenter) mPresenter;
        if (mSynchronizationHandlerSaved != null) {
            // A handler saved before the view existed is attached now; the saved field is not
            // cleared, so a recreated view attaches it again.
            mSynchronizationPresenter.attachSynchronizationHandler(mSynchronizationHandlerSaved);
        }

        mFavoritesPresenter = new TvPhoneFavoriteChannelsPresenter(mvpView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSynchronizationPresenter != null) {
            mSynchronizationPresenter.onResume();
        }
    }

    @Override
    public void onStop() {
        // The synchronization presenter is stopped before the fragment's own onStop runs.
        if (mSynchronizationPresenter != null) {
            mSynchronizationPresenter.onStop();
        }
        super.onStop();
    }

    /**
     * Attaches the synchronization handler to the presenter, or keeps it until the presenter is created
     */
    public void attachSynchronizationHandler(ChannelListSynchronizationHandler handler) {
        if (mSynchronizationPresenter == null) {
            // Before onCreateView there is no presenter, so the handler is stored and
            // setModelViewPresenter attaches it later.
            mSynchronizationHandlerSaved = handler;
        } else {
            mSynchronizationPresenter.attachSynchronizationHandler(handler);
            // A page built earlier reads its channels again when it is shown, so channels made
            // favourite on another page appear in category 1000.
            if (mListAdapter != null) {
                mListAdapter.set();
            } else {
                // With no adapter yet, the presenter is started instead; the adapter is created
                // when the view receives onDataSetChanged.
                mPresenter.start();
            }
        }
    }

    public void detachSynchronizationHandler() {
        if (mSynchronizationPresenter != null) {
            mSynchronizationPresenter.detachSynchronizationHandler();
        }
    }

    private class MvpView extends MvpBaseView implements TvPhoneChannelListContract.View, ChannelListSynchronizationView {

        MvpView() {
            super(getContext());
        }

        @Override
        public void showProgressOverlay() {
        }

        @Override
        public void dismissProgressOverlay() {
        }

        @Override
        public void selectPosition(int position) {
            // Calls that arrive before the first data change are ignored, not postponed.
            if (mListAdapter != null) {
                mListAdapter.selectPosition(position);
            }
        }

        @Override
        public void onDataSetChanged() {
            if (mListAdapter == null) {
                // On the first data change the adapter is built, set on the list and also handed
                // to the favourites presenter.
                mListAdapter = new TvPhoneChannelListAdapter(getContext(), mPresenter, mFavoritesPresenter);
                mListView.setAdapter(mListAdapter);
                mFavoritesPresenter.setAdapter(mListAdapter);
            } else {
                mListAdapter.set();
            }
        }

        @Override
        public int getFirstVisibleItemIndex() {
            // Both indexes come from the layout manager, which returns NO_POSITION (-1) when no
            // item is laid out.
            return mListLayoutManager.findFirstVisibleItemPosition();
        }

        @Override
        public int getLastVisibleItemIndex() {
            return mListLayoutManager.findLastVisibleItemPosition();
        }
    }

}
