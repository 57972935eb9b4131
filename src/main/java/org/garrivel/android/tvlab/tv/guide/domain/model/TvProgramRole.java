/*
 * The five roles a person can be credited with in a program.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

public enum TvProgramRole {
    ACTOR,
    WRITER,
    COMPOSER,
    DIRECTOR,
    PRODUCER
}
