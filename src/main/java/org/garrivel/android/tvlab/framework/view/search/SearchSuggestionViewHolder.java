package org.garrivel.android.tvlab.framework.view.search;

import android.view.View;
import android.widget.TextView;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;

/**
 * Row of the suggestion list (layout search_view_suggestion): the suggestion's text, marked when
 * the cursor is on it. Built by the adapter through its (View) constructor.
 */
class SearchSuggestionViewHolder extends DpadCursorItemViewHolder<SearchResult> {

    private final TextView textView;
    private final View cursorView;

    SearchSuggestionViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.search_view_suggestion_text);
        cursorView = itemView.findViewById(R.id.search_view_suggestion_cursor);
    }

    @Override
    public void bind(SearchResult item) {
        textView.setText(item.getText());
    }

    @Override
    public void showCursor() {
        cursorView.setVisibility(View.VISIBLE);
        itemView.setSelected(true);
    }

    @Override
    public void hideCursor() {
        cursorView.setVisibility(View.INVISIBLE);
        itemView.setSelected(false);
    }
}
