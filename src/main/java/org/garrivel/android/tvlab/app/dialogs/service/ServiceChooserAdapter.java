/*
 * Fills the service chooser list with one row per menu item. Each row is either reused or inflated
 * from the layout passed to the constructor. It then shows the item's logo and title, and its
 * opacity tells whether the item is enabled.
 */
package org.garrivel.android.tvlab.app.dialogs.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.List;

import org.garrivel.android.tvlab.R;

/**
 * Renders each service as its logo and title; a disabled service is dimmed.
 */
public class ServiceChooserAdapter extends ArrayAdapter<ServiceChooserDialogFragment.ServiceMenuItem> {

    /**
     * Opacity of the row of a disabled item, 40%.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    /**
     * Row layout that getView inflates when no row is recycled. It must contain the logo and title
     * views looked up there, or setImageResource and setText fail on null.
     */
    private final int layoutResId;

    public ServiceChooserAdapter(Context context, @LayoutRes int layoutResId,
                                 List<ServiceChooserDialogFragment.ServiceMenuItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated with attachToRoot false, so the
        // list, not the inflater, adds it to parent.
        View view = convertView != null
                ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        ServiceChooserDialogFragment.ServiceMenuItem item = getItem(position);
        ImageView logoView = view.findViewById(R.id.service_chooser_menu_item_logo);
        TextView titleView = view.findViewById(R.id.service_chooser_menu_item_title);
        // When getItem returns null, the row is returned unchanged and keeps whatever a recycled
        // row showed before.
        if (item != null) {
            logoView.setImageResource(item.getLogoImageRes());
            titleView.setText(item.getTitle());
            // Both branches set alpha, because a reused row can still carry the dimming of the
            // item it showed before.
            view.setAlpha(item.isEnabled() ? 1f : DISABLED_ALPHA);
        }
        return view;
    }
}
