/*
 * Shows VOD offers as a grid pane inside an accordion and routes keys, focus and pane animations
 * to the grid adapter. onCreateView builds the adapter, the grid layout and the presenter. The
 * presenter gets three things: this fragment's MainView for opening search, the adapter's list
 * view, and the navigation bus. The pane transition state is pushed to the adapter when it is
 * first set and again after every animation. The course that just ended decides whether the banner
 * slide show starts or stops. Search opens as a dialog targeting this fragment, and the dialog
 * gets its presenter back through getSearchPresenter.
 */
package org.garrivel.android.tvlab.vod.guide.listing;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPaneFragment;
import org.garrivel.android.tvlab.framework.view.accordion.PaneAnimationCourse;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.framework.view.search.SearchViewContract;
import org.garrivel.android.tvlab.framework.view.search.SearchViewDialogFragment;

/**
 * VOD guide pane displaying listing of offers.
 */
public class VodGuideListingFragment extends BaseAccordionPaneFragment<VodGuideListingContract.Presenter>
                                     implements SearchViewDialogFragment.Listener
{
  private VodGuideListingGridAdapter listAdapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.vod_listing_fragment, container, false);
    listAdapter = new VodGuideListingGridAdapter(getContext());
    // The inherited transition state is handed over before any banner holder exists, so a
    // collapsed pane creates its banner with the slide show stopped.
    listAdapter.setTransitionState(transitionState);
    RecyclerView grid = rootView.findViewById(R.id.vod_listing_list);
    GridLayoutManager layoutManager =
        new GridLayoutManager(getContext(), getResources().getInteger(R.integer.NUMBER_OF_GRID_COLUMNS));
    grid.setLayoutManager(layoutManager);
    grid.setAdapter(listAdapter);
    // The presenter is built after the adapter because it needs the adapter's list view, and a new
    // one is made on every view creation.
    presenter = new VodGuideListingPresenter(new MvpView(), listAdapter.getMvpView(), accordionNavigationBus);
    return rootView;
  }

  @Override
  public void onStop()
  {
    presenter.stop();
    super.onStop();
  }

  @Override
  public void setInitialTransitionState(PaneTransitionState transitionState)
  {
    super.setInitialTransitionState(transitionState);
    // Before onCreateView there is no adapter; the base keeps the state, and onCreateView applies
    // it later.
    if (listAdapter != null)
      listAdapter.setTransitionState(transitionState);
  }

  @Override
  public void onAnimationStart(PaneAnimationCourse animationCourse)
  {
    // The course is kept so onAnimationEnd can tell an appearance from a disappearance.
    this.animationCourse = animationCourse;
  }

  @Override
  public void onAnimationEnd()
  {
    // remember the finished course before it gets reset
    PaneAnimationCourse endedCourse = animationCourse;
    super.onAnimationEnd();
    animationCourse = PaneAnimationCourse.NONE;
    if (listAdapter != null)
    {
      // The state current after the base has handled the end is pushed to the adapter before the
      // course-specific step.
      listAdapter.setTransitionState(transitionState);
      // APPEAR starts the banner slide show and DISAPPEAR stops it; any other course leaves it as
      // set by the transition state.
      switch (endedCourse)
      {
        case APPEAR:
          listAdapter.onAppear();
          break;
        case DISAPPEAR:
          listAdapter.onDisappear();
          break;
      }
      // A full rebind lets every visible item redraw for the new state.
      listAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onFocusReceived()
  {
    if (listAdapter != null)
      listAdapter.onFocusReceived();
  }

  @Override
  public void onFocusReleased()
  {
    if (listAdapter != null)
      listAdapter.onFocusReleased();
  }

  @Override
  public boolean handleKeyPress(int keyCode, KeyEvent keyEvent)
  {
    boolean handled = true;
    switch (keyCode)
    {
      // Direction keys act on press but are reported handled for both press and release, so the
      // release is not passed on.
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (listAdapter != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
          listAdapter.handleDirectionDpadKey(keyCode);
        break;
      // Centre and Enter act on release; the press returns false. Example: pressing Centre yields
      // false, then releasing it calls handleActionDpadKey and yields true.
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        if (listAdapter != null && keyEvent.getAction() == KeyEvent.ACTION_UP)
          listAdapter.handleActionDpadKey();
        else
          handled = false;
        break;
      default:
        handled = false;
    }
    return handled;
  }

  @Override
  public boolean handleKeyLongPress(int keyCode, KeyEvent keyEvent)
  {
    return false;
  }

  @Override
  public SearchViewContract.Presenter getSearchPresenter(
      SearchViewContract.View mvpView, SearchViewContract.SuggestionsListView suggestionsListView)
  {
    // Called by the search dialog, which finds this fragment as its target, and answered by the
    // listing presenter.
    return presenter.getSearchPresenter(mvpView, suggestionsListView);
  }

  /**
   * View abstraction implementation.
   */
  private class MvpView extends MvpBaseView implements VodGuideListingContract.MainView
  {
    public MvpView()
    {
      super(VodGuideListingFragment.this.getContext());
    }

    @Override
    public void openSearchWidget()
    {
      FragmentManager manager = VodGuideListingFragment.this.getFragmentManager();
      // When the fragment has no manager, the search widget is not opened.
      if (manager == null)
        return;
      SearchViewDialogFragment search = SearchViewDialogFragment.newInstance(
          presenter.getLastSearchQuery(), presenter.getSearchTitle());
      // Setting this fragment as target is how the dialog reaches the Listener implemented here.
      search.setTargetFragment(VodGuideListingFragment.this, 1);
      search.show(manager, SearchViewDialogFragment.class.getSimpleName());
    }
  }
}
