package org.garrivel.android.tvlab.tv.guide.domain.model;

/**
 * A language the service offers: ISO code and name.
 */
public class TvGuideLanguageOption {

    private String code;
    private String name;

    public TvGuideLanguageOption(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getLanguageCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
