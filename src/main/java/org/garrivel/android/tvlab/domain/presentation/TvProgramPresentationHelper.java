/*
 * Turns one TV guide program into display strings: a title with season and episode, a digest line,
 * a credit line, and a production and awards line. Each builder gathers the parts that are present
 * in a list and joins them, returning null when nothing is present. hasDetailsToShow runs three of
 * the builders, plus a description check, to decide whether any detail exists. Labels come from
 * the string resources of the given context.
 */
package org.garrivel.android.tvlab.domain.presentation;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramCredit;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramRole;

/**
 * Builds the texts that present a TV program. A null part gives null, which hides its line.
 */
public class TvProgramPresentationHelper {

    private final Context context;
    private final TvGuideProgram program;

    /**
     * @param program the program to present; may be null
     */
    public TvProgramPresentationHelper(Context context, TvGuideProgram program) {
        this.context = context;
        this.program = program;
    }

    /**
     * The title followed by the season and the episode when known, e.g. "Title, season 2, episode 5".
     */
    public String buildTitleCompound() {
        if (program == null || program.getTitle() == null)
            return null;
        StringBuilder title = new StringBuilder(program.getTitle());
        // Season and episode are appended only when positive, so a zero or null value adds
        // nothing; the episode number comes from getSeries.
        if (program.getSeason() != null && program.getSeason() > 0)
            title.append(", ").append(context.getString(R.string.tv_program_season, program.getSeason()));
        if (program.getSeries() != null && program.getSeries() > 0)
            title.append(", ").append(context.getString(R.string.tv_program_episode, program.getSeries()));
        return title.toString();
    }

    public boolean hasDetailsToShow() {
        // This short-circuits: a non-empty description returns true without building any of the
        // other strings.
        return program != null
                && (!TextUtils.isEmpty(program.getDescription())
                || buildCompactDigestExtract() != null
                || buildCompactCreditList() != null
                || buildProductionAndAwardsShort() != null);
    }

    /**
     * Release dating, countries, categories and age limit, e.g. "2010, USA, Drama, 16+".
     */
    public String buildCompactDigestExtract() {
        if (program == null)
            return null;
        // Parts are added in a fixed order: release dating, countries, categories, then age group
        // with a plus sign appended, so an age of 16 becomes "16+".
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(program.getReleaseDating()))
            parts.add(program.getReleaseDating());
        if (program.getCountriesListString() != null)
            parts.add(program.getCountriesListString());
        if (program.getCategoriesListString() != null)
            parts.add(program.getCategoriesListString());
        if (program.getAgeGroup() != null)
            parts.add(program.getAgeGroup() + "+");
        // The parts are separated by a comma and a space; when there are no parts at all the
        // result is null rather than an empty string.
        return parts.isEmpty() ? null : TextUtils.join(", ", parts);
    }

    /**
     * Directors and actors, e.g. "Director: A. Cast: B, C".
     */
    public String buildCompactCreditList() {
        if (program == null || program.getCredits() == null)
            return null;
        List<String> directors = new ArrayList<>();
        List<String> actors = new ArrayList<>();
        // Credits with any role other than director or actor are ignored, and names keep the order
        // of the credit list.
        for (TvProgramCredit credit : program.getCredits()) {
            if (credit.getRole() == TvProgramRole.DIRECTOR)
                directors.add(credit.getName());
            else if (credit.getRole() == TvProgramRole.ACTOR)
                actors.add(credit.getName());
        }
        List<String> parts = new ArrayList<>();
        if (!directors.isEmpty())
            parts.add(context.getString(R.string.tv_program_directors, TextUtils.join(", ", directors)));
        if (!actors.isEmpty())
            parts.add(context.getString(R.string.tv_program_actors, TextUtils.join(", ", actors)));
        // Directors come first: two directors A and B with no actors give only the formatted
        // director label holding "A, B".
        return parts.isEmpty() ? null : TextUtils.join(". ", parts);
    }

    /**
     * Production and awards, e.g. "Production: X. Awards: Y".
     */
    public String buildProductionAndAwardsShort() {
        if (program == null)
            return null;
        List<String> parts = new ArrayList<>();
        // Empty production or awards text counts as absent, the same as null.
        if (!TextUtils.isEmpty(program.getProduction()))
            parts.add(context.getString(R.string.tv_program_production, program.getProduction()));
        if (!TextUtils.isEmpty(program.getAwards()))
            parts.add(context.getString(R.string.tv_program_awards, program.getAwards()));
        return parts.isEmpty() ? null : TextUtils.join(". ", parts);
    }
}
