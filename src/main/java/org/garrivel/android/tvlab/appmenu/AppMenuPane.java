package org.garrivel.android.tvlab.appmenu;

/**
 * A pane of an app menu; the host tells it when it has been given the focus.
 */
public interface AppMenuPane {

    void onFocusSent();

    boolean isFocusReceived();
}
