/*
 * Feeds the category chooser list from a list of CategoryMenuItem, one row per item, each showing
 * only the item's title in the layout given at construction.
 */
package org.garrivel.android.tvlab.vod.guide.directory.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.List;

import org.garrivel.android.tvlab.R;

/**
 * List adapter of the category chooser: one row with the category title per item.
 */
class CategoryChooserAdapter extends ArrayAdapter<CategoryMenuItem> {

    /**
     * Inflated for every new row, so it must contain the category_chooser_menu_item_title text
     * view.
     */
    @LayoutRes
    private final int layoutRes;

    CategoryChooserAdapter(Context context, @LayoutRes int layoutRes, List<CategoryMenuItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when the list offers one; attachToRoot false leaves attaching the
        // row to the list.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        TextView titleView = view.findViewById(R.id.category_chooser_menu_item_title);
        // Set on every call because a recycled row still shows the title of its previous item.
        titleView.setText(getItem(position).getTitle());
        return view;
    }
}
