/*
 * Shows a full-screen search dialog with a title, a query input, a progress indicator and a
 * suggestions list, handling d-pad focus and keys for TV use. The host activity or target fragment
 * must implement Listener and supply the presenter, which onCreateView wires to the inner MvpView
 * and to the adapter's list view. The presenter then runs from onStart to onStop, receiving query
 * text changes directly from the SearchView. Focus changes show the soft keyboard on the input,
 * and leaving the input while no suggestions are visible closes the dialog.
 */
package org.garrivel.android.tvlab.framework.view.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.wang.avi.AVLoadingIndicatorView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.view.SoftKeyboard;

import timber.log.Timber;

public class SearchViewDialogFragment
        extends DialogFragment
        implements View.OnKeyListener {

    private static final String ARG_INITIAL_SEARCH_QUERY_TEXT = "ARG_INITIAL_SEARCH_QUERY_TEXT";
    private static final String ARG_INITIAL_SEARCH_TITLE = "ARG_INITIAL_SEARCH_TITLE";

    @BindView(R.id.search_view_input)
    SearchView searchInput;
    @BindView(R.id.search_view_title)
    TextView titleView;
    @BindView(R.id.search_view_suggestions_list)
    RecyclerView suggestionsListView;
    @BindView(R.id.search_view_progress_indicator)
    AVLoadingIndicatorView progressIndicator;

    private SearchSuggestionsAdapter suggestionsListAdapter;
    private SoftKeyboard softKeyboard;
    private Listener listener;
    private SearchViewContract.Presenter presenter;

    /**
     * The initial text and title travel in the arguments bundle and are read back in onCreateView.
     */
    public static SearchViewDialogFragment newInstance(String initialQueryText, String initialTitle) {
        SearchViewDialogFragment fragment = new SearchViewDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);

        Bundle args = new Bundle();
        args.putString(ARG_INITIAL_SEARCH_QUERY_TEXT, initialQueryText);
        args.putString(ARG_INITIAL_SEARCH_TITLE, initialTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is preferred; setListener only consults the target fragment when the
        // activity is not a Listener.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        softKeyboard = new SoftKeyboard(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Keeps a listener already taken from the activity and otherwise falls back to the target
     * fragment; with neither, listener stays null.
     */
    private void setListener() {
        if (listener != null)
            return;

        Fragment target = getTargetFragment();
        if (target instanceof Listener) {
            listener = (Listener) target;
        }
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.search_view_dialog_fragment, container);
        ButterKnife.bind(this, view);

        setListener();

        // The main view and the adapter must exist before the presenter is requested, since the
        // presenter's constructor registers itself on the adapter's list view.
        MvpView mvpView = new MvpView();
        suggestionsListAdapter = new SearchSuggestionsAdapter(getContext(), mvpView);
        suggestionsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestionsListView.setAdapter(suggestionsListAdapter);

        // Requires a Listener from onAttach or setListener; without one this call throws a
        // NullPointerException.
        presenter = listener.getSearchPresenter(
                mvpView,
                suggestionsListAdapter.getMvpView()
        );

        Bundle args = getArguments();
        if (args != null) {
            String initialText = args.getString(ARG_INITIAL_SEARCH_QUERY_TEXT, null);
            presenter.setInitialQueryText(initialText);
            // The query is set before the listener is attached, so it triggers no search here; the
            // initial search runs when presenter.start replays the text.
            searchInput.setQuery(initialText, false);
            titleView.setText(args.getString(ARG_INITIAL_SEARCH_TITLE, null));
        }

        searchInput.setOnQueryTextListener(presenter);
        OnSearchFocusChangeListener searchFocusChangeListener = new OnSearchFocusChangeListener();
        searchInput.setOnQueryTextFocusChangeListener(searchFocusChangeListener);
        // One shared listener tells the two views apart by view id.
        suggestionsListView.setOnFocusChangeListener(searchFocusChangeListener);
        suggestionsListView.setOnKeyListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the presenter only after the view and presenter exist, so the initial query can
        // show progress.
        presenter.start();
    }

    @Override
    public void onStop() {
        // Stopping the presenter first keeps queued searches from updating views of a stopped
        // dialog.
        presenter.stop();
        super.onStop();
    }

    @Override
    public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (suggestionsListAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    suggestionsListAdapter.handleDirectionDpadKey(keyCode);
                    Timber.d("%s @onKey, list scrolls %s", LogTopic.SEARCH,
                            keyCode == KeyEvent.KEYCODE_DPAD_UP ? "UP" : "DOWN");
                }
                // Up and down keys are consumed on both press and release, but the list moves only
                // on the press, so each key press moves it once.
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter and centre act on release only; the press falls through and returns false.
                if (suggestionsListAdapter != null && event.getAction() == KeyEvent.ACTION_UP) {
                    suggestionsListAdapter.handleActionDpadKey();
                    return true;
                }
                break;
        }
        return false;
    }

    private class OnSearchFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(android.view.View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.search_view_input:
                    Timber.d("%s @onFocusChange input %s focus", LogTopic.SEARCH, hasFocus ? "GOT" : "LOST");
                    if (hasFocus) {
                        softKeyboard.show(v.findFocus());
                    } else if (suggestionsListView.getVisibility() != android.view.View.VISIBLE){
                        dismissAllowingStateLoss();
                    }
                    break;
                case R.id.search_view_suggestions_list:
                    Timber.d("%s @onFocusChange list %s focus", LogTopic.SEARCH, !hasFocus ? "LOST" : "GOT");
                    if (hasFocus && suggestionsListAdapter != null) {
                        suggestionsListAdapter.onFocusReceived();
                    }
                    break;
            }
        }
    }

    /**
     * Implements the main search view on top of the dialog's bound views; it is used only after
     * onCreateView has bound them.
     */
    class MvpView extends MvpBaseView implements SearchViewContract.View {

        public MvpView() {
            super(SearchViewDialogFragment.this.getContext());
        }

        @Override
        public void showProgress() {
            progressIndicator.smoothToShow();
        }

        @Override
        public void dismissProgress() {
            progressIndicator.smoothToHide();
        }

        @Override
        public void dismiss() {
            dismissAllowingStateLoss();
        }

        @Override
        public void setFocusToSuggestions() {
            if (suggestionsListAdapter != null) {
                // Clearing input focus here relies on the list already being visible, or the focus
                // listener would close the dialog.
                searchInput.clearFocus();
                suggestionsListAdapter.onFocusReceived();
            }
        }

        @Override
        public void setFocusToSearchView() {
            if (suggestionsListAdapter != null) {
                searchInput.requestFocus();
                // Focus is requested on the input before the adapter releases its own focus state.
                suggestionsListAdapter.onFocusReleased();
            }
        }

    }

    /**
     * Host contract for building the presenter from the dialog's main view and the adapter's
     * suggestions view.
     */
    public interface Listener {

        SearchViewContract.Presenter getSearchPresenter(SearchViewContract.View mainSearchView,
                                                        SearchViewContract.SuggestionsListView suggestionsListView);

    }

}
