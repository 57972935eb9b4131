/*
 * Describes one unit within a section: its id, parent section id, title, directory item type,
 * logo, listing type and item total. Defaults stand in for anything a constructor leaves out:
 * SECTION_ITEM type, REGULAR listing, logo 0 and total 0.
 */
package org.garrivel.android.tvlab.vod.domain.model;

public class VodGuideUnit {
    private int id;
    private int sectionId;
    private VodDirectoryItemType type = VodDirectoryItemType.SECTION_ITEM;
    private String title;
    private int logo = 0;
    private VodGuideListingType listingType = VodGuideListingType.REGULAR;
    /**
     * Stays 0 unless the four-argument constructor or setTotal changes it; either can store null,
     * because the field is boxed.
     */
    private Integer total = 0;

    public VodGuideUnit(int unitId, int sectionId, String title) {
        this.id = unitId;
        this.sectionId = sectionId;
        this.title = title;
    }

    public VodGuideUnit(int unitId,int sectionId, String title, Integer total) {
        this.id = unitId;
        this.sectionId = sectionId;
        this.title = title;
        this.total = total;
    }

    /**
     * The optional logo is taken from the first vararg only, so calling with no logo gives 0 and
     * calling with (5, 9) gives 5.
     */
    public VodGuideUnit(int unitId, int sectionId, VodDirectoryItemType type, String title, int... logo) {
        this.id = unitId;
        this.sectionId = sectionId;
        this.type = type;
        this.title = title;
        this.logo = logo.length > 0 ? logo[0] : 0;
    }

    /**
     * Boxes the primitive id, so the result is never null.
     */
    public Integer getId() { return id; }

    public Integer getSectionId() { return sectionId; }

    public VodDirectoryItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getLogo() {
        return logo;
    }

    public void setListingType(VodGuideListingType listingType) {
        this.listingType = listingType;
    }

    public VodGuideListingType getListingType() {
        return listingType;
    }

    public void setTotal(Integer total) { this.total = total; }

    public Integer getTotal() { return this.total;}
}
