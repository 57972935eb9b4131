/*
 * Hosts the phone VOD listing as a grid fragment that builds and wires its own MVP pieces. On
 * attach it requires the host context to implement Listener, and it throws IllegalStateException
 * otherwise. Each onCreateView builds a grid adapter and a new presenter. The presenter gets this
 * fragment's main view, the adapter's list view and the unit ID from the arguments. The main view
 * forwards showVod to the host until onDetach clears the listener.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.fragment.MvpFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class VodListingPhoneFragment extends MvpFragment<VodListingPhoneContract.Presenter> {

    public static final String TAG = "VodListingPhoneFragment";
    private static final String ARG_LISTING_GENRE_ID = "ARG_LISTING_GENRE_ID";
    private static final String ARG_LISTING_GENRE_POSITION = "ARG_LISTING_GENRE_POSITION";

    @BindView(R.id.vod_listing_phone_fragment_list) RecyclerView mListView;

    private Listener mListener;

    // Unit ID and position are kept as arguments so they survive re-creation. Only the ID is
    // read back, as 0 when there are no arguments.
    public static VodListingPhoneFragment newInstance(int unitId, int unitPosition) {
        VodListingPhoneFragment fragment = new VodListingPhoneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LISTING_GENRE_ID, unitId);
        args.putInt(ARG_LISTING_GENRE_POSITION, unitPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // set the activity listener
        if (context instanceof Listener) {
            // The host is kept so that showVod can be forwarded to it, until onDetach clears it.
            mListener = (Listener) context;
        } else {
            // throw exception if listener not set
            throw new IllegalStateException(TAG + ": listener not implemented!");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.vod_listing_phone_fragment, container, false);
        // Binding must come before mListView is used below. A null context counts as not portrait,
        // so the grid then gets 3 columns.
        ButterKnife.bind(this, rootView);

        // set list layout manager
        Context context = getContext();
        // check orientation
        boolean isPortrait = context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // 2 columns in portrait, 3 otherwise
        mListView.setLayoutManager(new GridLayoutManager(context, isPortrait ? 2 : 3));
        // init list layout adapter
        VodListingPhoneAdapter adapter = new VodListingPhoneAdapter(context);
        // A new presenter is built on every view creation. It gets this fragment's main view for
        // playback and the adapter's list view, through which it pushes listing data.
        mListView.setAdapter(adapter);
        // init presenter
        mPresenter = new VodListingPhonePresenter(context, new MvpView(context), adapter.getMvpView(), (getArguments() != null ? getArguments().getInt(ARG_LISTING_GENRE_ID) : 0));

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class MvpView extends MvpBaseView implements VodListingPhoneContract.MainView {

        public MvpView(Context context) {
            super(context);
        }


        @Override
        public void showVod(Long vodId, Uri playbackUri) {
            // notify the parent activity to start playback
            if (mListener != null) {
                // Only the ID reaches the host; the playback URI is not passed on.
                mListener.showVod(vodId);
            }
        }
    }


    // Contract for the host activity; onAttach rejects any context that does not implement it.
    public interface Listener {
        void showVod(Long guideRecordId);
    }


}
