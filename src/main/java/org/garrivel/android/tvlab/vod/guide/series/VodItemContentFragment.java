package org.garrivel.android.tvlab.vod.guide.series;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPaneFragment;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;

/**
 * Accordion pane fragment listing the series content items (videos)
 * of the VOD item selected in the guide.
 * <p>
 * The list and its caption are hidden when the item has no multiple videos.
 */
public class VodItemContentFragment extends BaseAccordionPaneFragment<VodItemContentContract.Presenter> {

    @BindView(R.id.vod_item_content_list)
    RecyclerView listView;

    @BindView(R.id.vod_item_content_caption)
    TextView captionView;

    @BindView(R.id.vod_item_content_caption_separator)
    View captionSeparatorView;

    /**
     * Passed to the adapter when it is created, so a recreated view starts with the current focus
     * state.
     */
    private boolean hasFocus = false;

    private VodItemContentAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vod_guide_series_fragment, container, false);
        ButterKnife.bind(this, view);

        listAdapter = new VodItemContentAdapter(getContext(), hasFocus, captionView, captionSeparatorView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(listAdapter);

        // The presenter binds itself to the adapter's MVP view in its constructor.
        presenter = new VodItemContentPresenter(listAdapter.getMvpView(), accordionNavigationBus);

        return view;
    }

    @Override
    public void onStop() {
        // Stops the presenter before the fragment stops, which ends its event subscriptions.
        presenter.stop();
        super.onStop();
    }

    // region Accordion animation callbacks handling

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
        this.animationCourse = animationCourse;
    }

    @Override
    public void onAnimationEnd() {
        animationCourse = PaneAnimationCourse.NONE;
        if (listAdapter != null) {
            // refresh list after the animation
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAnimationUpdate(float factor) {
        if (animationCourse == null) {
            return;
        }
        switch (animationCourse) {
            case GROW:
                break;
            case SHRINK:
                break;
        }
    }
    // endregion

    // Clients call these methods to provide this fragment with events
    // about getting focus or focus release

    @Override
    public void onFocusReceived() {
        // The flag is kept even before the adapter exists, so the adapter is created with the
        // right focus state.
        hasFocus = true;
        if (listAdapter != null) {
            listAdapter.onFocusReceived();
        }
    }

    @Override
    public void onFocusReleased() {
        hasFocus = false;
        if (listAdapter != null) {
            listAdapter.onFocusReleased();
        }
    }

    // region Key handling

    /**
     * Handles control keys on its UI. Up and down keys move the list
     * selection, center and enter keys trigger the item action, and
     * the back key is delegated to the presenter.
     *
     * @param keyCode KEY code
     * @param event   KeyEvent object
     * @return True if control has handled the key, false otherwise
     */
    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Both up and down key actions are consumed, but only key-down moves the
                // selection.
                if (listAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    listAdapter.handleDirectionDpadKey(keyCode);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only key-up triggers the action. Key-down returns false and is not consumed.
                if (listAdapter != null && event.getAction() == KeyEvent.ACTION_UP) {
                    listAdapter.handleActionDpadKey();
                    return true;
                }
                return false;
            // BACK key
            case KeyEvent.KEYCODE_BACK:
                // Key-down of BACK is consumed here. The presenter decides only on key-up.
                if(presenter == null || event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                return presenter.handleExitDpadKey();
        }
        return false;
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }
    // endregion
}
