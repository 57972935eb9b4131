/*
 * Has no fields, so an instance marks only that the event occurred.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

public class TvWeekDaysReceiveFocusEvent {
}
