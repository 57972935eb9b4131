package org.garrivel.android.tvlab.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * Modal progress overlay placed in a layout: while shown it covers its area, takes the clicks and
 * shows a spinner with an optional message; dismissed, it is gone.
 */
public class ProgressModalView extends FrameLayout {

    private static final int SCRIM_COLOR = 0x99000000;

    private TextView mMessageView;

    public ProgressModalView(Context context) {
        this(context, null);
    }

    public ProgressModalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setVisibility(GONE);
        content.addView(mMessageView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setBackgroundColor(SCRIM_COLOR);
        // The overlay consumes touches so nothing under it is clicked while it shows.
        setClickable(true);
        setFocusable(false);
        setVisibility(GONE);
    }

    /** Shows the spinner without a message. */
    public void show() {
        mMessageView.setText(null);
        mMessageView.setVisibility(GONE);
        setVisibility(VISIBLE);
        bringToFront();
    }

    /** Shows the spinner with the message; 0 means no message. */
    public void show(@StringRes int messageResId) {
        if (messageResId == 0) {
            show();
            return;
        }
        mMessageView.setText(messageResId);
        mMessageView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
