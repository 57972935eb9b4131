package org.garrivel.android.tvlab.appmenuleanback;

import android.content.Context;
import android.util.AttributeSet;

import org.garrivel.android.tvlab.settings.ParentCodePreference;

/**
 * The parental code preference of the leanback settings; its dialog is the inherited
 * ParentCodePreference.ParentCodeDialogFragment.
 */
public class LeanbackParentalCodePreference extends ParentCodePreference {

    public LeanbackParentalCodePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
