/*
 * Hosts the directory list inside an accordion pane. onCreateView inflates and binds the layout,
 * creates the adapter and the presenter, wires the presenter to an inner MvpView, the adapter's
 * list view and the accordion navigation bus, then shows the provider logo. The accordion calls
 * the animation callbacks to fade item titles in or out through the adapter, and forwards focus
 * and D-pad keys to it. The presenter is also cast to the category chooser presenter, which serves
 * both the logo lookup and the category chooser dialog that targets this fragment.
 */
package org.garrivel.android.tvlab.vod.guide.directory;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPaneFragment;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.vod.guide.directory.category.CategoryChooserContract;
import org.garrivel.android.tvlab.vod.guide.directory.category.CategoryChooserDialogFragment;

/**
 * A container fragment. The container must host items list adapter.
 *
 * This is intended to be nested into the accordion pane fragment.
 *
 * Methods of {@link BaseAccordionPaneFragment} are implemented.
 */
public class VodGuideDirectoryFragment
    extends BaseAccordionPaneFragment<VodGuideDirectoryContract.Presenter>
    implements CategoryChooserDialogFragment.Listener {

    @BindView(R.id.vod_directory_list)
    RecyclerView listView;

    @BindView(R.id.vod_directory_logo)
    ImageView providerLogoView;

    private VodGuideDirectoryAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vod_directory_fragment, container, false);
        ButterKnife.bind(this, view);

        listAdapter = new VodGuideDirectoryAdapter(getContext());

        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        listView.setAdapter(listAdapter);

        // The presenter constructor calls setPresenter on the adapter's list view, which lets the
        // adapter forward selection and action notifications. This must run before
        // setProviderLogoView below, because that method reads from the presenter.
        presenter = new VodGuideDirectoryPresenter(new MvpView(), listAdapter.getMvpView(), accordionNavigationBus);

        setProviderLogoView();

        return view;
    }

    /**
     * Sets the provider logo image resource. Automatically hides the image view, when there's no image set.
     */
    private void setProviderLogoView() {

        // The cast works because VodGuideDirectoryPresenter implements both contracts. A resource
        // id of zero or less hides the view.
        int imageResource = ((CategoryChooserContract.Presenter) presenter).getLogoImageResource();
        if(imageResource > 0) {

            providerLogoView.setImageResource(imageResource);
            providerLogoView.setVisibility(View.VISIBLE);
        }
        else {
            providerLogoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {

        presenter.stop();
        super.onStop();
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {

        this.animationCourse = animationCourse;
    }

    @Override
    public void onAnimationEnd() {

        // Resetting to NONE makes onAnimationUpdate do nothing until the next onAnimationStart.
        // The full rebind then redraws the items with their final title state.
        animationCourse = PaneAnimationCourse.NONE;

        if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAnimationUpdate(float percent) {

        // The null check guards the switch, which would throw on a null enum. Any course other
        // than GROW or SHRINK does nothing.
        if(animationCourse == null) return;

        switch(animationCourse) {

            case GROW: listAdapter.stepTitlesAppear(percent); break;
            case SHRINK: listAdapter.stepTitlesDisappear(percent); break;
        }
    }

    @Override
    public void onFocusReceived() {

        if(listAdapter != null) {

            listAdapter.onFocusReceived();
        }
    }

    @Override
    public void onFocusReleased() {

        if(listAdapter != null) {

            listAdapter.onFocusReleased();
        }
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {

        switch(keyCode) {

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {

                // Center and Enter act only on key release, so one press triggers one action. The
                // down event returns false.
                if(listAdapter != null && event.getAction() == KeyEvent.ACTION_UP) {

                    listAdapter.handleActionDpadKey();
                    return true;
                }
                else return false;
            }

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {

                // Up and Down move the cursor on key down. Both down and up events are consumed,
                // even when there is no adapter.
                if(listAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN) {

                    listAdapter.handleDirectionDpadKey(keyCode);
                }

                return true;
            }

            default: return false;
        }
    }

    @Override
    public CategoryChooserContract.Presenter getCategoryChooserPresenter(CategoryChooserContract.View view) {

        // The presenter fills the chooser view with section titles and the current section's
        // position, then is returned as the chooser's presenter. It leaves the view unfilled when
        // no directory has loaded yet.
        presenter.onCategoryChooserStart(view);
        return (CategoryChooserContract.Presenter) presenter;
    }

    @Override
    public boolean handleKeyLongPress(final int keyCode, final KeyEvent event)
    {
        return false;
    }

    private class MvpView extends MvpBaseView implements VodGuideDirectoryContract.MainView {

        MvpView() {

            super(VodGuideDirectoryFragment.this.getContext());
        }

        @Override
        public void openCategoriesMenu() {

            FragmentManager fragmentManager = VodGuideDirectoryFragment.this.getFragmentManager();
            // getFragmentManager returns null when the fragment is not attached, and then no
            // dialog is shown.
            if(fragmentManager == null) return;

            CategoryChooserDialogFragment categoriesDialogFragment = CategoryChooserDialogFragment.newInstance();
            // Making this fragment the target lets the dialog reach its Listener implementation,
            // getCategoryChooserPresenter.
            categoriesDialogFragment.setTargetFragment(VodGuideDirectoryFragment.this, 1);

            categoriesDialogFragment.show(fragmentManager,
                CategoryChooserDialogFragment.class.getSimpleName());
        }

        @Override
        public void onProviderChange() {

            // The presenter calls this after each successful directory load. The logo and the
            // section palette are both picked by the provider ordinal, so both are refreshed. The
            // context check skips the palette when the fragment is detached.
            setProviderLogoView();

            if(VodGuideDirectoryFragment.this.getContext() != null) {
                listAdapter.setupColorPalette(VodGuideDirectoryFragment.this.getContext());
            }
        }
    }
}
