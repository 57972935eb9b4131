package org.garrivel.android.tvlab.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuUtils {

    /**
     * An empty menu, not attached to any window, for inflating menu resources into.
     */
    @SuppressLint("RestrictedApi")
    public static Menu newMenuInstance(Context context) {
        return new MenuBuilder(context);
    }
}
