/*
 * Shows a full-screen category menu with a logo and hands the user's choice or cancellation to a
 * presenter. The presenter comes from a Listener: the host context is taken in onAttach, and the
 * target fragment is used only if the context is not one. onCreateView binds the views, fetches
 * the presenter with an MvpView wrapper, and sets the logo from it. The presenter fills the list
 * through setMenuItems, which preselects the current entry and reports clicks before dismissing.
 * onDetach clears both references.
 */
package org.garrivel.android.tvlab.vod.guide.directory.category;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;

/**
 * Dialog fragment for category menu.
 */
public class CategoryChooserDialogFragment extends DialogFragment implements View.OnKeyListener {

  @BindView(R.id.category_chooser_menu_list)
  ListView listView;
  @BindView(R.id.category_chooser_menu_logo)
  ImageView logoView;

  private Listener listener;
  private CategoryChooserAdapter listAdapter;
  private CategoryChooserContract.Presenter presenter;

  /**
   * Gets a new category chooser instance.
   *
   * @return The instance.
   */
  public static CategoryChooserDialogFragment newInstance() {
    CategoryChooserDialogFragment fragment = new CategoryChooserDialogFragment();
    // The style is applied here, before the dialog exists, so every instance opens full screen.
    fragment.setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragment);
    return fragment;
  }

  @Override
  public void onAttach(@NonNull final Context context) {
    super.onAttach(context);
    // A host activity wins over the target fragment, because setListener only looks at the target
    // when nothing was found here.
    if (context instanceof Listener) {
      listener = (Listener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
    // Clearing the presenter makes any item click that arrives after detach a no-op, through the
    // null check in the click handler.
    presenter = null;
  }

  private void setListener() {
    if (listener != null) {
      return;
    }
    Fragment targetFragment = getTargetFragment();
    if (targetFragment instanceof Listener) {
      listener = (Listener) targetFragment;
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.category_chooser_dialog_fragment, container);
    ButterKnife.bind(this, view);
    // The host or the target fragment must implement Listener, because the presenter is fetched
    // from it in the next line without a check.
    setListener();
    presenter = listener.getCategoryChooserPresenter(new MvpView());
    listView.setOnKeyListener(this);
    logoView.setImageResource(presenter.getLogoImageResource());
    return view;
  }


  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Back tells the presenter on key release but returns false, so the dialog's own back
      // handling still runs.
      case KeyEvent.KEYCODE_BACK:
        if (event.getAction() == KeyEvent.ACTION_UP) {
          presenter.onCategoryChooserCancelled();
        }
        return false;
      // Left is consumed on both press and release so the list never acts on it, and only the
      // release cancels and dismisses.
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (event.getAction() == KeyEvent.ACTION_UP) {
          presenter.onCategoryChooserCancelled();
          dismiss();
        }
        return true;
      default:
        return false;
    }
  }

  /**
   * Interface to be implemented by parent fragments or activities.
   */
  public interface Listener {
    CategoryChooserContract.Presenter getCategoryChooserPresenter(CategoryChooserContract.View mvpView);
  }

  /**
   * MVP view implementation.
   */
  class MvpView extends MvpBaseView implements CategoryChooserContract.View {
    MvpView() {
      super(CategoryChooserDialogFragment.this.getContext());
    }

    @Override
    public void setMenuItems(List<CategoryMenuItem> items, int currentPosition) {
      // Items delivered after the fragment is detached, or while it has no context, are dropped.
      if (CategoryChooserDialogFragment.this.isAdded() && CategoryChooserDialogFragment.this.getContext() != null) {
        listAdapter = new CategoryChooserAdapter(
            CategoryChooserDialogFragment.this.getContext(), R.layout.category_chooser_menu_item, items);
        listView.setAdapter(listAdapter);
        listView.setSelection(currentPosition);
        listView.setOnItemClickListener(
            (parent, view, position, id) -> {
              if (presenter == null) {
                return;
              }
              // The presenter hears of the choice before the dialog is dismissed.
              presenter.onCategoryChooserItemAction(listAdapter.getItem(position), position);
              CategoryChooserDialogFragment.this.dismiss();
            });
      }
    }
  }
}
