/*
 * The four states a program can have: LIVE, RECORD, NO_RECORD, FUTURE.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

public enum TvProgramDisposition {
    LIVE,
    RECORD,
    NO_RECORD,
    FUTURE
}
