/*
 * Leanback presenter for the app menu cards. It inflates a focusable card view and fills its logo
 * and title from an AppMenuLeanbackItem. It drops the logo drawable when the card is unbound.
 */
package org.garrivel.android.tvlab.appmenuleanback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import org.garrivel.android.tvlab.R;

/**
 * Shows an AppMenuLeanbackItem as a focusable card with its logo and title.
 */
public class AppMenuLeanbackCardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_menu_leanback_card, parent, false);
        // Cards must take focus for D-pad navigation and for touch alike, or the row could not
        // select them.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The row adapter must hold only AppMenuLeanbackItem objects, otherwise this cast throws
        // ClassCastException.
        AppMenuLeanbackItem menuItem = (AppMenuLeanbackItem) item;
        ImageView logoView = viewHolder.view.findViewById(R.id.app_menu_leanback_card_logo);
        TextView titleView = viewHolder.view.findViewById(R.id.app_menu_leanback_card_title);
        logoView.setImageResource(menuItem.getLogo());
        titleView.setText(menuItem.getTitle());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageView logoView = viewHolder.view.findViewById(R.id.app_menu_leanback_card_logo);
        // Clearing the drawable releases the image while the recycled card waits for its next
        // item.
        logoView.setImageDrawable(null);
    }
}
