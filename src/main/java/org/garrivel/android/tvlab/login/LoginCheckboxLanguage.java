/*
 * Compound view for one language choice on the login screen, showing a logo, a label and two
 * background layers. Each constructor inflates the layout into this view, binds the child views
 * and applies the logo and label from XML attributes. Callers mark the selection with setChecked,
 * and the focus background follows focus changes on the view itself.
 */
package org.garrivel.android.tvlab.login;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;

public class LoginCheckboxLanguage extends ConstraintLayout {

    @BindView(R.id.login_checkbox_language_label)
    TextView labelView;

    @BindView(R.id.login_checkbox_language_button)
    ImageView buttonView;

    @BindView(R.id.login_checkbox_language_checked_background)
    View checkedBackgroundView;

    @BindView(R.id.login_checkbox_language_focused_background)
    View focusedBackgroundView;

    @BindView(R.id.login_checkbox_language)
    ViewGroup rootView;

    public LoginCheckboxLanguage(Context context) {
        super(context);
        // Without an AttributeSet, the logo and label keep whatever the layout defines.
        init(context, null);
    }

    public LoginCheckboxLanguage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoginCheckboxLanguage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With this view as root, inflate attaches the layout's children here, and binding must
        // run before setButton and setTitle use the bound fields.
        View v = inflate(context, R.layout.login_checkbox_language, this);
        ButterKnife.bind(v, this);

        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.LoginCheckboxLanguage, 0, 0);

            // Missing values fall back to the English logo and label.
            setButton(typedArray.getResourceId(R.styleable.LoginCheckboxLanguage_languageButton, R.drawable.telecola_language_logo_english));
            setTitle(typedArray.getResourceId(R.styleable.LoginCheckboxLanguage_languageTitle, R.string.label_language_english));
            // Recycling comes only after both attribute values have been read.
            typedArray.recycle();
        }

        setClickable(true);

        if (Utils.isTvDevice(context)) {
            // On TV the whole row takes D-pad focus and its children are blocked from focus, so
            // onFocusChanged here drives the focus background.
            setFocusable(true);
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    private void setButton(int img) {
        buttonView.setImageResource(img);
    }

    private void setTitle(int title) {
        labelView.setText(title);
    }

    public void setChecked(boolean checked) {
        // Only the checked background's visibility changes; no checked state is stored.
        checkedBackgroundView.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focusedBackgroundView.setVisibility(gainFocus ? VISIBLE : GONE);
    }
}
