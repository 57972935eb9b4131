/*
 * Holds app-wide on/off switches as enum constants, each seeded with a default through its
 * constructor. Callers read a switch with yes() or no() and can change it at runtime with set().
 * Each constant is a single shared instance, so a set() call changes what every later reader sees
 * until it is set again.
 */
package org.garrivel.android.tvlab.app;

public enum BusinessRule {

    /*
     * OPTIONS
     */
    OPTION_SEARCH_CHANNEL(true),
    OPTION_SEARCH_PROGRAM(false),

    OPTION_SUPPORT_VOD(true),
    OPTION_SUPPORT_EXTRA_VOD(true),

    OPTION_MOVIE_DATA_TABLE(false),
    OPTION_MOVIE_DATA_LINES(true),

    HIDE_UNSUBSCRIBED_VOD(true),
    HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED(true),


    /*
     * SETTINGS
     */

    SETTING_PARENT_CONTROL_PASSWORD(true),
    SETTING_STREAM_BITRATE(false),
    SETTING_WARNING_ON_FAVORITE_DELETION(false),

    CATEGORY_ICONS_RANDOM(false),

    PLAYBACK_RESTART_ON_PLAYER_ERROR(true),
    AD_HOC_RESTART_PLAYER_ON_CHANNEL_SWITCH(true),
    PLAYBACK_RESTART_ON_PREPARATION_TIMEOUT_ALWAYS(false),
    EXCLUDE_CATEGORY_ALL(false),


    STICK_FAVORITES_SCROLL(false),
    LOOP_FAVORITES_SCROLL(true),

    SHOW_CHANNEL_NUMBER_ON_BOTTOM_SHEET(true),

    SHOW_CHANNELS_UPDATE_PROGRESS(false),

    SHOW_BOTTOM_SHEET_OR_CONTROL_ON_CONTEXT_UPDATE(false),

    SHOW_PROGRAM_POSTER(false),

    SEND_DEVICE_SERIAL(true),

    PARENT_CONTROL_ASK_PASSWORD_WHEN_BACK(true),

    VOD_FOCUS_ON_DIRECTORY_NOT_LISTING(true),

    SHOW_HIDDEN_ACCOUNT_INFO_BUTTONS(true),

    CHECK_IF_SUBSCRIPTION_EXPIRED(false)
    ;


    /**
     * Not final, so set() can override the default given in the constant's declaration.
     */
    private boolean trigger;

    BusinessRule(boolean trigger) {
        this.trigger = trigger;
    }

    public boolean yes() {
        return trigger;
    }

    public boolean no() {
        return !trigger;
    }

    public void set(boolean value) {
        this.trigger = value;
    }
}
