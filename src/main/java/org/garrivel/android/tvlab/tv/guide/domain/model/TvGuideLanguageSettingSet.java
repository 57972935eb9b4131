package org.garrivel.android.tvlab.tv.guide.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages the service offers with the selected one. Stored whole in Hawk, so it holds plain
 * fields only.
 */
public class TvGuideLanguageSettingSet {

    private List<TvGuideLanguageOption> options;
    private String selectedCode;

    public TvGuideLanguageSettingSet(List<TvGuideLanguageOption> options, String selectedCode) {
        this.options = options;
        this.selectedCode = selectedCode;
    }

    /**
     * English and Russian, English selected.
     */
    public static TvGuideLanguageSettingSet getDefaultSet() {
        List<TvGuideLanguageOption> options = new ArrayList<>(2);
        options.add(new TvGuideLanguageOption("en", "English"));
        options.add(new TvGuideLanguageOption("ru", "Русский"));
        return new TvGuideLanguageSettingSet(options, "en");
    }

    public String[] getPreferenceTitlesArray() {
        String[] titles = new String[options.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = options.get(i).getName();
        return titles;
    }

    public String[] getPreferenceIdsArray() {
        String[] ids = new String[options.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = options.get(i).getLanguageCode();
        return ids;
    }

    /**
     * @return the selected option, or the first one when the selected code is not offered
     */
    public TvGuideLanguageOption getSelectedLanguage() {
        for (TvGuideLanguageOption option : options)
            if (option.getLanguageCode().equals(selectedCode))
                return option;
        return options.isEmpty() ? null : options.get(0);
    }

    public String getSelectedLanguageCode() {
        return selectedCode;
    }

    public void setSelectedLanguageCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    /**
     * @return the name of the language, or null when it is not offered
     */
    public String getLanguageNameByCode(String code) {
        for (TvGuideLanguageOption option : options)
            if (option.getLanguageCode().equals(code))
                return option.getName();
        return null;
    }
}
