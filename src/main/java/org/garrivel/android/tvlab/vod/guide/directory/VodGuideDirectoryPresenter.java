package org.garrivel.android.tvlab.vod.guide.directory;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPanePresenter;
import org.garrivel.android.tvlab.vod.domain.model.VodDirectoryItemType;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideSection;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.garrivel.android.tvlab.vod.guide.VodGuideEvent;
import org.garrivel.android.tvlab.vod.guide.directory.category.CategoryChooserContract;
import org.garrivel.android.tvlab.vod.guide.directory.category.CategoryMenuItem;

import rx.Subscription;
import rx.subjects.Subject;

/**
 * Domain content representational preparation methods for {@link VodGuideDirectoryFragment}.
 */
public class VodGuideDirectoryPresenter extends BaseAccordionPanePresenter
    implements VodGuideDirectoryContract.Presenter, CategoryChooserContract.Presenter {

    // context
    private Context context;
    private VodDataSourceProvider provider;

    // the item navigation events bus
    private Subject<DirectoryNavigationEvent, DirectoryNavigationEvent> subject;

    // the accordion guide events bus
    private Subject<VodGuideEvent, VodGuideEvent> guideSubject;

    private Subscription guideSubscription;

    // pointer to main view and list view
    private final VodGuideDirectoryContract.MainView mainView;
    private final VodGuideDirectoryContract.ListView listView;

    private final RxEventBus accordionNavigationBus;

    private List<VodGuideUnit> menuItems;

    // directory
    private VodGuideDirectory directory;

    /**
     * Class constructor.
     *
     * @param mainView - the main (parent, holder) view linked to the presenter.
     * @param listView - the directory list view linked to this presenter.
     * @param accordionNavigationBus - the accordion navigation events bus to use.
     */
    VodGuideDirectoryPresenter(
        VodGuideDirectoryContract.MainView mainView,
        VodGuideDirectoryContract.ListView listView,
        RxEventBus accordionNavigationBus) {

        super(App.getComponent().getContext(), mainView);
        context = App.getComponent().getContext();
        provider = App.getComponent().getDataSourceProviderVod();

        this.mainView = mainView;
        this.listView = listView;
        this.accordionNavigationBus = accordionNavigationBus;

        // Registers back on the list view so that adapter callbacks reach this presenter.
        listView.setPresenter(this);
    }

    @Override
    public void start() {

        // Subjects must exist before loading, because the load callbacks publish on subject.
        setEventSubjects();
        subscribeEvents();

        loadDirectory();
    }

    @Override
    public void stop() { unsubscribeEvents(); }

    /**
     * The directory subject is added to the bus by this presenter, while the guide subject is only
     * looked up.
     */
    @Override
    protected void setEventSubjects() {

        // a. Directory navigation events
        subject = accordionNavigationBus.addSubject(DirectoryNavigationEvent.class);

        // b. VOD guide events
        guideSubject = accordionNavigationBus.getSubject(VodGuideEvent.class);
    }

    @Override
    protected void subscribeEvents() {

        guideSubscription = accordionNavigationBus.subscribe(VodGuideEvent.class,
            event -> onGuideEvent(event));
    }

    @Override
    protected void unsubscribeEvents() {

        // Does nothing if start never ran. Only the guide subscription is released.
        if(guideSubscription != null) guideSubscription.unsubscribe();
    }

    /**
     * Handles the guide events.
     *
     * @param event the guide event, just fired there.
     */
    private void onGuideEvent(VodGuideEvent event) {

        switch(event.getKind()) {

            // a. The directory content request.
            case OPENING_GUIDE:
            // Both kinds rebuild the list from a new directory request.
            case CONTEXT_UPDATE:    loadDirectory(); break;

            case DIRECTORY_UPDATE: {

                // Ignored until a load has stored a directory.
                if(directory == null) break;

                // Negative unit ids mark the menu rows built in getMenuItems: -11 is the section
                // title row and -12 is the search row.
                switch(VodGuideContext.UNIT_ID.i()) {

                    // section title
                    case -11: {

                        listView.setSelection(0);
                        break;
                    }

                    // search menu item
                    case -12: {

                        // Search is row 0 when it is the first menu row, that is when no title row
                        // was added; otherwise it is row 1, after the title.
                        listView.setSelection(menuItems.get(0).getId() == -12 ? 0 : 1);
                        break;
                    }

                    default: {

                        // A real unit: its row is its index in the section offset by the menu
                        // rows. For example, unit index 3 with two menu rows is row 5. Both the
                        // section and the unit must be found here.
                        VodGuideSection section = directory.findSectionById(VodGuideContext.SECTION_ID.i());
                        Integer position = section.findUnitPositionById(VodGuideContext.UNIT_ID.i());

                        // the menu items precede the section units in the list
                        listView.setSelection(position + menuItems.size());
                        break;
                    }
                }

                break;
            }
        }
    }

    /**
     * Loads directory from the source and setups initial item navigation cursor
     * within a salvaged or brand new section.
     */
    private void loadDirectory() {

        // Progress is shown before the request and dismissed first in both callbacks.
        listView.showProgress(R.string.message_loading_vod_directory);

        // 1. Getting the directory
        // ---------------------------------------

        provider.getDataSource().getVodDirectory(

            // Success case
            // ---------------------------------------

            directory -> {

                listView.dismissProgress();

                // Stored before the menu rows are built, because getMenuItems reads this
                // directory's sections.
                this.directory = directory;

                // 2. Obtaining the domain context of the section and unit
                // ---------------------------------------

                // 2.a. Check if the section choice is not set
                if(VodGuideContext.SECTION_ID.isNotSet()) {

                    // 2.a.1. Setting to the first section
                    VodGuideContext.SECTION_ID.set(directory.getSections().get(0).getId());
                }

                // 2.b. Checking if there's a selected section in the context
                VodGuideSection section = directory.findSectionById(VodGuideContext.SECTION_ID.i());

                // 2.c. The section was not found in the directory - select the first section.
                if(section == null) {

                    // Falls back to the first section, so the directory must hold at least one
                    // section.
                    section = directory.getSections().get(0);
                    if(section == null) {

                        listView.showError(context.getString(R.string.error_loading_genres),
                            (dialog, which) -> dialog.dismiss());

                        subject.onNext(new DirectoryNavigationEvent(DirectoryNavigationEvent.Kind.FAILURE));
                        return;
                    }

                    // 2.d. Fix section in the context
                    VodGuideContext.SECTION_ID.set(section.getId());
                }

                // 3. Verifying the section content.
                // ---------------------------------------

                List<VodGuideUnit> unitList = new ArrayList<>(section.getUnits());

                // 3.a. No units in the section
                int size = unitList.size();
                // An empty section publishes FAILURE and leaves the list and the unit cursor
                // unchanged.
                if(size == 0) {

                    subject.onNext(new DirectoryNavigationEvent(DirectoryNavigationEvent.Kind.FAILURE));
                    return;
                }

                // 4. Locating unit cursor position
                // ---------------------------------------

                // 4.a. The currently played unit takes the cursor
                if(VodGuideContext.PLAY_UNIT_ID.isSet()) {

                    // The playing unit overrides the stored cursor and is saved. If it is not in
                    // this section, step 4.b then resets the cursor to the section's first unit.
                    VodGuideContext.UNIT_ID.set(VodGuideContext.PLAY_UNIT_ID.i()).save();
                }

                // 4.b. Unit not found in the section: reset the cursor to its first unit
                Integer position = section.findUnitPositionById(VodGuideContext.UNIT_ID.i());
                // resetGuideCursor runs before the section and unit are written back, so those two
                // values survive the reset.
                if(position == null) {

                    VodGuideContext.resetGuideCursor();
                    VodGuideContext.SECTION_ID.set(section.getId()).save();
                    VodGuideContext.UNIT_ID.set(unitList.get(0).getId()).save();
                }

                // 4.c. Menu items precede the section units

                List<VodGuideUnit> menuItems = getMenuItems();
                // Menu rows go in front, so every unit index shifts by menuItems.size(). For
                // example, unit index 0 with title and search rows lands at row 2.
                unitList.addAll(0, menuItems);

                // This lookup uses UNIT_ID after any reset in 4.b, so the unit is found in this
                // section.
                listView.setListItems(unitList,
                    section.findUnitPositionById(VodGuideContext.UNIT_ID.i()) + menuItems.size());

                // 5. Notify main view about the provider context.
                // ---------------------------------------

                mainView.onProviderChange();
            },

            // Failure case
            // ---------------------------------------

            e -> {

                listView.dismissProgress();
                listView.showError(
                        RetrofitErrorHelper.parseError(context, e, context.getString(R.string.error_loading_genres)),
                        (dialog, which) -> dialog.dismiss());

                // Subscribers receive FAILURE on request errors as well, after the error dialog is
                // shown.
                subject.onNext(new DirectoryNavigationEvent(DirectoryNavigationEvent.Kind.FAILURE));
            }
        );
    }

    /**
     * Builds the rows that precede the section units and keeps them in menuItems for later row
     * arithmetic. The title row needs hierarchy support, more than one section, and a SECTION_ID
     * that names a present section. The search label appends the search text when it is set.
     */
    private List<VodGuideUnit> getMenuItems() {

        VodDataContract dataSource = provider.getDataSource();
        List<VodGuideUnit> unitList = new ArrayList<>();

        if(dataSource.hasFeature(VideoStreamingService.Feature.VOD_HIERARCHY) && directory.getSections().size() > 1) {

            unitList.add(new VodGuideUnit(-11, -1,
                VodDirectoryItemType.SECTION_TITLE,
                directory.findSectionById(VodGuideContext.SECTION_ID.i()).getTitle(),
                R.drawable.ic_menu_sandwich));
        }

        if(dataSource.hasFeature(VideoStreamingService.Feature.VOD_SEARCH)) {

            unitList.add(new VodGuideUnit(-12, VodGuideContext.SECTION_ID.i(),
                VodDirectoryItemType.MENU_ITEM, App.getContext().getString(R.string.vod_section_title_search) +
                (VodGuideContext.SEARCH_TEXT.isSet() ? ": " + VodGuideContext.SEARCH_TEXT.s() : ""), R.drawable.ic_menu_search));
        }

        menuItems = unitList;   // will be applied upon each directory load

        return unitList;
    }

    // List-view call-in events consumers
    // ---------------------------------------------------------------------------------------------------------

    @Override
    public void notifyOnItemSelected(VodGuideUnit unitItem, int position) {

        // Selecting the title row opens the chooser instead of publishing an event. Any other type
        // publishes nothing.
        switch(unitItem.getType()) {

            case MENU_ITEM:
            case SECTION_ITEM: {

                // item selected in the directory
                subject.onNext(
                    new DirectoryNavigationEvent(DirectoryNavigationEvent.Kind.SELECT, unitItem, position));
                break;
            }

            // Open directory category chooser menu
            case SECTION_TITLE: mainView.openCategoriesMenu(); break;
        }
    }

    /**
     * Handles an item action by item type:
     *
     * 1. Menu item (type == MENU_ITEM): the search item issues a search request.
     *
     * 2. Section item (type == SECTION_ITEM): issues a directory action event.
     *
     * @param unitItem the guide item (this is either directory item or yet another menu item).
     * @param position the item's position in the list view.
     */
    @Override
    public void notifyOnItemAction(VodGuideUnit unitItem, int position) {

        switch (unitItem.getType()) {

            case MENU_ITEM: {

                // Only the search row (-12) has an action; other menu ids do nothing.
                switch (unitItem.getId()) {

                    // search menu item
                    case -12: {

                        // Sent on the guide bus, not the directory bus.
                        guideSubject.onNext(new VodGuideEvent(VodGuideEvent.Kind.SEARCH_REQUEST));
                        break;
                    }
                }
                break;
            }

            case SECTION_ITEM: {

                subject.onNext(
                    new DirectoryNavigationEvent(DirectoryNavigationEvent.Kind.ACTION, unitItem, position));
                break;
            }
        }
    }

    @Override
    public void onCategoryChooserStart(CategoryChooserContract.View view) {

        if(directory == null) return;

        List<CategoryMenuItem> menuItems = new ArrayList<>();

        for(VodGuideSection section : directory.getSections()) {

            menuItems.add(new CategoryMenuItem(
        	    section.getId(), section.getTitle()
            ));
        }

        // The chooser starts at the current section's index, or at 0 when no section is set.
        view.setMenuItems(menuItems, VodGuideContext.SECTION_ID.isSet() ?
            directory.findSectionPositionById(VodGuideContext.SECTION_ID.i()) : 0);
    }

    @Override
    public void onCategoryChooserItemAction(CategoryMenuItem menuItem, int position) {

        if(directory == null) return;

        // Choosing a category moves the cursor to the first unit of that section, when the
        // chosen section has units.
        VodGuideContext.resetGuideCursor();
        VodGuideContext.SECTION_ID.set(menuItem.getCategoryId()).save();
        VodGuideSection section = directory.findSectionById(VodGuideContext.SECTION_ID.i());

        List<VodGuideUnit> unitList = new ArrayList<>(section.getUnits());

        // if there is no items, there is nothing else to do
        int size = unitList.size();
        if(size == 0) {

            subject.onNext(new DirectoryNavigationEvent(DirectoryNavigationEvent.Kind.FAILURE));
            return;
        }

        VodGuideContext.UNIT_ID.set(unitList.get(0).getId()).save();

        // Built after SECTION_ID is updated, so the title row shows the newly chosen section.
        List<VodGuideUnit> menuItems = getMenuItems();
        unitList.addAll(0, menuItems);

        // now jump the directory to proper position right away
        listView.setListItems(unitList, section.findUnitPositionById(VodGuideContext.UNIT_ID.i()) + menuItems.size());
    }

    @Override
    public void onCategoryChooserCancelled() {

        // Returns the cursor to row 1 after the chooser is cancelled.
        listView.setSelection(1);
    }

    /**
     * Obtains the large logo image resource for this provider ordinal.
     *
     * @return large logo image resource id for this provider.
     */
    @Override
    public int getLogoImageResource() {

        // Same lookup as the adapter palette: the array is indexed by data context ordinal, the
        // app logo is the default id, and the array is recycled once the id is read.
        TypedArray logos = mContext.getResources().obtainTypedArray(R.array.vod_logo_large);

        int logoResourceId = logos.getResourceId(provider.getDataContextOrdinal(), R.drawable.app_logo);

        logos.recycle();

        return logoResourceId;
    }
}
