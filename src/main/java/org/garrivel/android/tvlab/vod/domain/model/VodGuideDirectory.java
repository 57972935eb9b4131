package org.garrivel.android.tvlab.vod.domain.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The VOD catalogue: sections of units, and an optional promo unit kept apart from the sections.
 */
public class VodGuideDirectory {

    private final Map<Integer, VodGuideSection> sectionsById;
    private final Map<Integer, VodGuideUnit> unitsById;
    private final VodGuideUnit promoUnit;

    public VodGuideDirectory(List<VodGuideSection> sections) {
        this.sectionsById = new LinkedHashMap<>();
        this.unitsById = new LinkedHashMap<>();
        for (VodGuideSection section : sections) {
            sectionsById.put(section.getId(), section);
            if (section.getUnits() != null)
                for (VodGuideUnit unit : section.getUnits())
                    unitsById.put(unit.getId(), unit);
        }
        this.promoUnit = null;
    }

    public VodGuideDirectory(Map<Integer, VodGuideSection> sectionsById, Map<Integer, VodGuideUnit> unitsById, VodGuideUnit promoUnit) {
        this.sectionsById = sectionsById;
        this.unitsById = unitsById;
        this.promoUnit = promoUnit;
    }

    public List<VodGuideSection> getSections() {
        return new ArrayList<>(sectionsById.values());
    }

    public VodGuideSection findSectionById(int sectionId) {
        return sectionsById.get(sectionId);
    }

    /**
     * @return the position of the section in getSections(), or -1 when it is not there
     */
    public int findSectionPositionById(int sectionId) {
        int position = 0;
        for (Integer id : sectionsById.keySet()) {
            if (id == sectionId)
                return position;
            position++;
        }
        return -1;
    }

    /**
     * @return the unit of a section (not the promo unit), or null
     */
    public VodGuideUnit findUnitById(int unitId) {
        return unitsById.get(unitId);
    }

    public VodGuideUnit getPromoUnit() {
        return promoUnit;
    }

    public boolean hasPromo() {
        return promoUnit != null;
    }
}
