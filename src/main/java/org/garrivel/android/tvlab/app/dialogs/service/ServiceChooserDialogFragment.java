/*
 * Full-screen dialog that lists service menu items supplied by a presenter and forwards the user's
 * pick back to it. The hosting context must implement Listener. onAttach keeps it, and onStart
 * asks it for a presenter, handing over an inner MvpView that the presenter uses to push items and
 * to request dismissal. setMenuItems fills the bound ListView through ServiceChooserAdapter and
 * installs a click handler that reports the chosen item and position to the presenter, then closes
 * the dialog. onDetach drops both the listener and the presenter, so list updates and clicks that
 * arrive afterwards are ignored.
 */
package org.garrivel.android.tvlab.app.dialogs.service;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;

public class ServiceChooserDialogFragment extends DialogFragment {

    private Listener listener;
    private ServiceChooserContract.Presenter presenter;
    private ServiceChooserAdapter listAdapter;
    @BindView(R.id.service_chooser_menu_title)
    TextView headerView;
    @BindView(R.id.service_chooser_menu_list)
    ListView listView;


    public static ServiceChooserDialogFragment newInstance() {
        ServiceChooserDialogFragment fragment = new ServiceChooserDialogFragment();
        // Applies the full-screen dialog theme before the fragment is shown; onStart also
        // stretches the window to match its parent in both directions.
        fragment.setStyle(
                DialogFragment.STYLE_NORMAL,
                R.style.AppTheme_FullScreenDialog
        );
        return fragment;
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener leaves the field null, yet onStart calls it to
        // obtain the presenter.
        if (context instanceof ServiceChooserDialogFragment.Listener) {
            listener = (ServiceChooserDialogFragment.Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        presenter = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_chooser_dialog_fragment, container);
        // Binds headerView and listView from the inflated layout; MvpView.setMenuItems uses
        // listView later.
        ButterKnife.bind(this, view);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new MvpView and presenter are obtained on every start, so a dialog that is started
        // again gets a fresh presenter.
        presenter = listener.getServiceChooserPresenter(new MvpView());

        Dialog dialog = getDialog();
        Window window;
        // The window assignment inside the condition runs only when a dialog exists, and the
        // layout is applied after super.onStart, once the dialog window is available.
        if (dialog != null && (window = dialog.getWindow()) != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    /**
     * View side of the MVP pair, tied to the outer fragment; its constructor passes the fragment's
     * current context to MvpBaseView.
     */
    class MvpView extends MvpBaseView implements ServiceChooserContract.View {

        public MvpView() {
            super(ServiceChooserDialogFragment.this.getContext());
        }

        @Override
        public void setMenuItems(List<ServiceMenuItem> menuItems, int currentItemPosition) {
          // The presenter may push items while the fragment is detached or has no context; in that
          // case the items are dropped.
          if (ServiceChooserDialogFragment.this.isAdded()
                  && ServiceChooserDialogFragment.this.getContext() != null) {
            listAdapter = new ServiceChooserAdapter(ServiceChooserDialogFragment.this.getContext(),
                        R.layout.service_chooser_menu_item,
                        menuItems
                );
            listView.setAdapter(listAdapter);
            // currentItemPosition preselects the row; for example, 2 selects the third item.
            listView.setSelection(currentItemPosition);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // The presenter is cleared in onDetach, so a late click does nothing.
                if (presenter == null) return;
                // The item is read back from the adapter by the clicked position, and the dialog
                // closes only after the presenter has handled it.
                presenter.onServiceChooserItemAction(listAdapter.getItem(position), position);
                ServiceChooserDialogFragment.this.dismiss();
            });
          }

        }

        @Override
        public void dismiss() {
            // Lets the presenter close the dialog.
            ServiceChooserDialogFragment.this.dismiss();
        }
    }


    /**
     * Class for containing information about list menu item.
     */
    public static class ServiceMenuItem {

        /**
         * Holds int values and a flag, set once in the constructor and only read afterwards. The
         * default of true for isEnabled is always overwritten by the constructor.
         */
        private int
                logoImageRes,
                title,
                enableMessage;
        private boolean
                isEnabled = true;

        public ServiceMenuItem(int logoImgRes, int titleId, boolean isEnabled, int enableMessageId) {
            this.logoImageRes = logoImgRes;
            this.title = titleId;
            this.isEnabled = isEnabled;
            this.enableMessage = enableMessageId;
        }

        public int getLogoImageRes() {
            return logoImageRes;
        }

        public int getTitle() {
            return title;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public int getEnableMessage() {
            return enableMessage;
        }
    }


    /**
     * Interface to obtain presenter responsible for providing menu items to view.
     */
    public interface Listener {

        /**
         * Builds and returns a presenter that provides the service chooser menu items.
         *
         * @param view the service chooser view
         * @return corresponding presenter instance
         */
        ServiceChooserContract.Presenter getServiceChooserPresenter(ServiceChooserContract.View view);
    }
}
