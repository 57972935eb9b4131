/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.util.ResourceUtil.
 */
package com.devbrackets.android.exomedia.util;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class ResourceUtil {
    @ColorInt
    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
