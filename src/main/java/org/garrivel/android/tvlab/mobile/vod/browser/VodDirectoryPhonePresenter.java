package org.garrivel.android.tvlab.mobile.vod.browser;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideSection;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

import timber.log.Timber;

/**
 * Loads the VOD directory. Keeps the selected section and unit IDs in VodGuideContext and saves
 * every change.
 */
public class VodDirectoryPhonePresenter implements VodDirectoryPhoneContract.Presenter {

    private VodDirectoryPhoneContract.View view;
    private VodDataSourceProvider provider = App.getComponent().getDataSourceProviderVod();
    private VodGuideDirectory directory;
    /**
     * Set again before every browser refresh. The next onSectionSelected only clears it, so the
     * browser's own first callback cannot reset the unit.
     */
    private boolean isInitialSectionSelection = true;


    VodDirectoryPhonePresenter(Context context, VodDirectoryPhoneContract.View createdView) {
        this.view = createdView;
    }

    @Override
    public void start() {
        // Restores the cursor of the current data context, which a provider switch changes.
        VodGuideContext.restoreVodGuideContext();
        // The progress indicator is dismissed in both the success and the error callback.
        view.showProgress(R.string.message_loading_vod_directory);
        provider.getDataSource().getVodDirectory(
                directory -> {
                    view.dismissProgress();
                    // stash the full Directory
                    this.directory = directory;
                    // get the ID of the selected Section
                    if (VodGuideContext.SECTION_ID.isNotSet()) {
                        // get the first section in the directory
                        VodGuideContext.SECTION_ID.set(directory.getSections().get(0).getId()).save();
                    }
                    // When no section is saved, the first one is taken. This requires the
                    // directory to hold at least one section.
                    int sectionId = VodGuideContext.SECTION_ID.i();
                    // find the section with this ID
                    VodGuideSection section = directory.findSectionById(sectionId);
                    // A copy of the units, used for the empty check and for picking the first
                    // unit.
                    List<VodGuideUnit> units = new ArrayList<>(section.getUnits());
                    // if the section has no units show error and return
                    if (units.size() == 0) {
                        view.dismissProgress();
                        view.showError(R.string.error_loading_genres, new DialogInterface.OnClickListener[]{
                                (dialogInterface, i) -> dialogInterface.dismiss()
                        });
                        return;
                    }
                    // get the ID of the selected Unit
                    int unitId = VodGuideContext.UNIT_ID.i();
                    // if it doesn't exist, set it to the first available Unit in the section
                    if (section.findUnitPositionById(unitId) == null) {
                        // initialise the cursor to the 1st page
                        VodGuideContext.resetGuideCursor();
                        // set the first section and first unit as selected
                        VodGuideContext.SECTION_ID.set(section.getId()).save();
                        VodGuideContext.UNIT_ID.set(units.get(0).getId()).save();

                    }
                    // treat the next section selection as the initial one
                    isInitialSectionSelection = true;
                    // show / hide sections browser
                    if (directory.getSections().size() > 1) {
                        view.showSectionsBrowser(directory.getSections(), directory.findSectionPositionById(VodGuideContext.SECTION_ID.i()));
                    } else {
                        view.hideSectionsBrowser();
                    }
                    // refresh the browser and listings views
                    view.setSectionUnits(section.getUnits(), section.findUnitPositionById(VodGuideContext.UNIT_ID.i()));
                },
                throwable -> {
                    view.dismissProgress();
                    view.showError(R.string.error_loading_genres, new DialogInterface.OnClickListener[]{
                            (dialogInterface, i) -> dialogInterface.dismiss()
                    });
                }
        );
    }

    @Override
    public void onSectionSelected(VodGuideSection section) {
        // section is already selected OR this is initial selection when the browser has initialised
        if (section.getId() == VodGuideContext.SECTION_ID.i() || isInitialSectionSelection) {
            isInitialSectionSelection = false;
        } else {

            Timber.d("%s @onSectionSelected: section %s", LogTopic.VOD_CURSOR, section.getTitle());

            // if the section has no units show error and return
            if (section.getUnits().isEmpty()) {
                view.showError(R.string.error_loading_genres, new DialogInterface.OnClickListener[]{
                        (dialogInterface, i) -> dialogInterface.dismiss()
                });
                return;
            }
            // commit selected section ID to SP
            VodGuideContext.SECTION_ID.set(section.getId()).save();
            // re-set current unit ID to the first unit in the section
            VodGuideContext.UNIT_ID.set(section.getUnits().get(0).getId()).save();
            // switch to the selected section, pass new list of units
            view.switchToSection(section, section.findUnitPositionById(VodGuideContext.UNIT_ID.i()));
        }
    }

    @Override
    public void onUnitSelected(int position) {
        // Selections that arrive before the directory has loaded are ignored.
        if (directory == null) {
            return;
        }
        // get the ID of the selected Unit
        int unitId = VodGuideContext.UNIT_ID.i();
        // get ID of the currently selected Section
        int sectionId = VodGuideContext.SECTION_ID.i();
        // grab the current section from the directory
        VodGuideSection section = directory.findSectionById(sectionId);
        // get the units for the current section
        List<VodGuideUnit> units = section.getUnits();
        // check validity of position to avoid a possible boundary error
        if (position < 0 || position >= units.size()) {
            // Out-of-range positions are dropped. With 5 units, position 5 or -1 does nothing.
            return;
        }
        // get the ID of the re-selected Unit
        int newSelectedId = units.get(position).getId();
        // if the unit differs from the one in the cursor, store it
        if (newSelectedId != unitId) {
            // set the newly selected unit ID
            VodGuideContext.UNIT_ID.set(newSelectedId).save();
            Timber.d("%s @onUnitSelected: unit %s, position %d ", LogTopic.VOD_CURSOR, units.get(position).getTitle(), position);

        }

    }
}
