package org.garrivel.android.tvlab.framework.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the on-screen keyboard for a view.
 */
public class SoftKeyboard {

    private final InputMethodManager mInputMethodManager;

    public SoftKeyboard(Context context) {
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows the keyboard for the view (the view with focus); a null view is ignored.
     */
    public void show(View view) {
        if (view == null || mInputMethodManager == null) return;
        view.requestFocus();
        mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hide(View view) {
        if (view == null || mInputMethodManager == null) return;
        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
