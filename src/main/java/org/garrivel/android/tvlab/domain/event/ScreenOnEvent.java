package org.garrivel.android.tvlab.domain.event;

/**
 * Posted when the screen is switched on again while a TV program is playing.
 */
public class ScreenOnEvent {
}
