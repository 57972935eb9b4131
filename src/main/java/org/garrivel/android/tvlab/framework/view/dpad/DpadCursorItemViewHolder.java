package org.garrivel.android.tvlab.framework.view.dpad;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a D-pad driven list: it binds its item and shows or hides the cursor (selection mark).
 */
public abstract class DpadCursorItemViewHolder<T> extends RecyclerView.ViewHolder {

    public DpadCursorItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);

    public abstract void showCursor();

    public abstract void hideCursor();
}
