package org.garrivel.android.tvlab.settings;

/**
 * Posted (sticky) after the interface language has been changed in the settings.
 */
public class LocaleChangedEvent {
}
