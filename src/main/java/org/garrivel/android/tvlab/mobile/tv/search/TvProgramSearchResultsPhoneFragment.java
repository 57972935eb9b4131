/*
 * Shows program search results in a dialog. newInstance records the query, with null meaning a
 * search based on the current program; onCreateView binds the views and builds the presenter from
 * those arguments, and onStart starts the presenter, which runs the initial search. The inner view
 * object lets the presenter show progress in the fragment's modal, swap in a new adapter for each
 * result list, and dismiss the dialog while telling the target fragment that a choice was made.
 */
package org.garrivel.android.tvlab.mobile.tv.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvProgramSearchResultsPhoneFragment
        extends DialogFragment {

    public static final String TAG = "TvProgramSearchResultsPhoneFragment";

    private static final String ARG_SEARCH_QUERY="ARG_SEARCH_QUERY";
    public static final String ARG_BY_CURRENT_PROGRAM_EXAMPLE = "ARG_BY_CURRENT_PROGRAM_EXAMPLE";

    TvProgramSearchResultsPhoneContract.Presenter mPresenter;
    private TvProgramSearchResultsPhoneAdapter mResultsAdapter;

    @BindView(R.id.tv_program_search_results_phone)
    RecyclerView mResultsListView;

    @BindView(R.id.tv_program_search_results_phone_progress_indicator)
    ProgressModalView mSearchProgressModalView;

    public static TvProgramSearchResultsPhoneFragment newInstance(String searchQuery) {
        TvProgramSearchResultsPhoneFragment fragment = new TvProgramSearchResultsPhoneFragment();

        Bundle args = new Bundle();
        // The flag is derived from the query itself, so callers select the example search simply
        // by passing null.
        args.putBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE, searchQuery == null);
        args.putString(ARG_SEARCH_QUERY, searchQuery);
        fragment.setArguments(args);

        return fragment;
    }

    public TvProgramSearchResultsPhoneFragment() {
        /* Required empty public constructor */
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.tv_program_search_results_fragment, null);
        ButterKnife.bind(this, parentView);
        mResultsListView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The presenter must exist before onStart calls start on it, so it is built here once the
        // views are bound.
        initialize();

        return parentView;
    }

    private void initialize() {

        Bundle args = getArguments();
        if (args == null) return;

        if (args.getBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE)) {
            mPresenter = new TvProgramSearchResultsPhonePresenter(getContext(), new MvpView(),
                    args.getBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE));
        } else {
            // Reached only when the query was non-null, so the empty default matters only if the
            // key is absent; an empty string would then be rejected by the presenter as too short.
            mPresenter = new TvProgramSearchResultsPhonePresenter(getContext(), new MvpView(),
                    args.getString(ARG_SEARCH_QUERY, ""));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
    }

    /**
     * Reruns a search on the existing presenter, using the same null convention as newInstance.
     */
    public void onSearchQuery(String query) {
        if (query == null) {
            mPresenter.searchByCurrentProgramExample();
        } else {
            mPresenter.searchByPattern(query);
        }
    }

    class MvpView extends MvpBaseView implements TvProgramSearchResultsPhoneContract.View {

        public MvpView() {
            super(TvProgramSearchResultsPhoneFragment.this.getContext());
        }

        @Override
        public ProgressModalView getProgressModal() {
            return mSearchProgressModalView;
        }

        @Override
        public void onSearchResultsReady(List<TvGuideProgram> programs) {
            // Results arriving after the fragment lost its context are dropped; otherwise each
            // list gets a fresh adapter sharing this presenter, whose sendResult indexes the same
            // list.
            if (TvProgramSearchResultsPhoneFragment.this.getContext() != null)
                mResultsListView.swapAdapter(
                    new TvProgramSearchResultsPhoneAdapter(TvProgramSearchResultsPhoneFragment.this.getContext(),
                            programs, mPresenter),false);
        }

        @Override
        public void notifyOnSelectionAndDismiss() {
            if (getDialog() != null) {
                getDialog().dismiss();
            } else {
                dismiss();
            }
            // The empty RESULT_OK intent only signals that a pick happened; the chosen program
            // itself reaches listeners through the events the presenter posts before calling this.
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(), Activity.RESULT_OK, new Intent());
            }
        }
    }
}
