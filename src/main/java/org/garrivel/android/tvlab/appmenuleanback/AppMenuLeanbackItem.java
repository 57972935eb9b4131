/*
 * Immutable app menu card. It holds a kind, a title string resource, a logo drawable resource and
 * an optional action that run() executes when the card is chosen.
 */
package org.garrivel.android.tvlab.appmenuleanback;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import rx.functions.Action0;

/**
 * One card of the leanback app menu: its kind, title, logo and the action run on click.
 */
public class AppMenuLeanbackItem {

    /**
     * Which menu entry a card stands for.
     */
    public enum Kind { TV, VOD_MAIN, VOD_EXTRA, SETTINGS, INFO, EXIT }

    private final Kind kind;
    private final int title;
    private final int logo;
    private final Action0 action;

    public AppMenuLeanbackItem(Kind kind, @StringRes int title, @DrawableRes int logo, Action0 action) {
        this.kind = kind;
        this.title = title;
        this.logo = logo;
        this.action = action;
    }

    public Kind getKind() {
        return kind;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    @DrawableRes
    public int getLogo() {
        return logo;
    }

    /**
     * A card built with a null action does nothing when run.
     */
    public void run() {
        if (action != null) {
            action.call();
        }
    }
}
