/*
 * Dialog that lets the user search TV programs through a search field, a search-parameters label,
 * a results list and a progress view. A presenter, created when the view is built, runs the search
 * and drives those widgets through the inner MvpView. A boolean argument chooses search by the
 * current program as an example; in that mode the input is not focused at start. A host activity
 * that implements Listener is told when the dialog resumes and when a result is acted on. A focus
 * flag is kept for AppMenuPane and replayed on each start.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvProgramSearchDialog extends DialogFragment
        implements SearchView.OnQueryTextListener, AppMenuPane {

    public static final String TAG = "TvProgramSearchDialog";
    /**
     * Key of the boolean argument; a missing argument bundle counts as false.
     */
    public static final String ARG_BY_CURRENT_PROGRAM_EXAMPLE = "ARG_BY_CURRENT_PROGRAM_EXAMPLE";


    /**
     * Callbacks for the host activity; mListener is set only when the attached context implements
     * this interface.
     */
    public interface Listener {
        void onSearchResume();
        void onSearchResultAction();
    }
    
    @BindView(R.id.tv_program_search_input)
    SearchView mSearchInput;
    
    @BindView(R.id.tv_program_search_params)
    TextView mSearchParams;
    
    @BindView(R.id.tv_program_search_results)
    ListView mResultsListView;
    
    @BindView(R.id.tv_program_search_progress_indicator)
    ProgressModalView mSearchProgressIndicator;
    
    private TvProgramSearchContract.Presenter mPresenter;
    private Listener mListener;
    /**
     * Becomes true on the first onFocusSent and is not reset here, so onStart passes focus again
     * after the dialog is restarted.
     */
    private boolean mHasFocus = false;
    
    
    public static TvProgramSearchDialog newInstance(boolean byCurrentProgramExample) {
        TvProgramSearchDialog fragment = new TvProgramSearchDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE, byCurrentProgramExample);
        fragment.setArguments(args);
        return fragment;
    }
    
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            mListener = (Listener)context;
        }
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.tv_program_search_dialog, null);
        // Binding must come before initialize, which uses mSearchInput.
        ButterKnife.bind(this, view);
        initialize();
        if (getActivity() != null) {
            // Keeps the keyboard hidden when the window gains focus; it appears only through the
            // focus listener set in initialize.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        return view;
    }
    
    
    private void initialize() {
        Bundle args = getArguments();
        // A new presenter is made each time the view is created.
        mPresenter = new TvProgramSearchPresenter(getContext(), new MvpView(),
                (args != null && args.getBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE)));
        mSearchInput.setIconifiedByDefault(false);
        mSearchInput.setOnQueryTextListener(this);
        mSearchInput.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) showInputMethod(v.findFocus());
        });
        // Only pattern mode focuses the input at start.
        if (args == null || !args.getBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE)) {
            mSearchInput.requestFocus();
        }
    }
    
    
    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }
    
    
    private void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager)view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        // The presenter restarts on every onStart, and focus is passed again if the pane had
        // already received it.
        mPresenter.start();
        if (mHasFocus) onFocusSent();
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) mListener.onSearchResume();
    }
    
    
    @Override
    public void onFocusSent() {
        mHasFocus = true;
        // Focus goes to the results when the list has at least one item, otherwise to the search
        // field.
        if (mResultsListView != null && mResultsListView.getAdapter() != null &&
                mResultsListView.getAdapter().getCount() > 0) {
            mResultsListView.requestFocus();
        } else if (mSearchInput != null) {
            mSearchInput.requestFocus();
        }
    }
    
    
    @Override
    public boolean isFocusReceived() {
        return mHasFocus;
    }
    
    
    @Override
    public boolean onQueryTextSubmit(String query) {
        // A blank or whitespace-only query returns false so SearchView keeps its default handling;
        // other queries are passed on untrimmed.
        if (TextUtils.isEmpty(query.trim())) return false;
        mPresenter.searchByPattern(query);
        return true;
    }
    
    
    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not search; only submitting does.
        return false;
    }


    /**
     * Inner view that hands the presenter direct access to the dialog's widgets; it is built in
     * initialize, after binding, so its widget fields are set.
     */
    class MvpView extends MvpBaseView implements TvProgramSearchContract.View {

        public MvpView() {
            super(TvProgramSearchDialog.this.getContext());
        }


        @Override
        public ProgressModalView getProgressModal() {
            return mSearchProgressIndicator;
        }


        @Override
        public void setSearchInputContent(String pattern) {
            mSearchInput.setQuery(pattern, false);
        }


        @Override
        public void showSearchResults(List<TvGuideProgram> results) {
            // A new adapter is built for every result list, using the presenter's archive flag. A
            // click sends that row's position back to the presenter, then focus moves to the list
            // and the keyboard is hidden.
            TvProgramSearchResultsAdapter resultsAdapter =
                    new TvProgramSearchResultsAdapter(TvProgramSearchDialog.this.getContext(),
                            results, mPresenter.isArchiveAvailable());
            mResultsListView.setAdapter(resultsAdapter);
            mResultsListView.setOnItemClickListener((adapterView, view, position, l) ->
                    mPresenter.sendResult(position));
            mResultsListView.requestFocus();
            hideInputMethod(mSearchInput);
        }


        @Override
        public void showSearchDateRange(String text) {
            mSearchParams.setText(text);
        }


        @Override
        public void dismiss() {
            // The listener is notified after the dialog is dismissed.
            TvProgramSearchDialog.this.dismiss();
            if (mListener != null) mListener.onSearchResultAction();
        }
    }
}
