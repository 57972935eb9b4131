/*
 * Pairs the phone VOD directory view and presenter: the presenter makes the view show or hide a
 * section browser and set or switch unit lists at a position, and the view reports section and
 * unit picks back.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideSection;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

public class VodDirectoryPhoneContract {

    public interface View extends MvpView<Presenter> {
        void showSectionsBrowser(List<VodGuideSection> sections, int currentPosition);

        void hideSectionsBrowser();

        void setSectionUnits(List<VodGuideUnit> units, int currentPosition);

        void switchToSection(VodGuideSection section, int firstUnitPosition);
    }

    public interface Presenter extends MvpPresenter {
        void onSectionSelected(VodGuideSection section);

        void onUnitSelected(int position);
    }
}
