/*
 * Drives the VOD guide screen: on start it restores the saved guide context, has the view build
 * the accordion at the saved focus pane, wires the accordion's navigation bus, and logs in again
 * to the current VOD data source with the credentials kept in Hawk. Directory and listing events
 * arriving over that bus move the accordion focus, while this presenter publishes VodGuideEvent
 * kinds (opening, context update, search, leaving) to the panes. It also backs the service chooser
 * dialog, building the main/extra VOD menu from subscriptions and business rules and switching the
 * data context when a subscribed item is picked. stop saves the context and drops the bus
 * subscriptions.
 */
package org.garrivel.android.tvlab.vod.guide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.app.dialogs.SubscriptionHelper;
import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserContract;
import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserDialogFragment;
import org.garrivel.android.tvlab.appupgrade.AppUpgradeHelper;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.exception.DataSourceException;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionWidget;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPanePresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideRemoteControlSet;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.guide.directory.DirectoryNavigationEvent;
import org.garrivel.android.tvlab.vod.guide.listing.ListingNavigationEvent;

import rx.Subscription;
import rx.subjects.Subject;

import timber.log.Timber;

public class VodGuidePresenter extends BaseAccordionPanePresenter
	implements VodGuideContract.Presenter, ServiceChooserContract.Presenter {

	private VodGuideContract.View				view		= null;
	private VodDataSourceProvider				vodDataSourceProvider;
	private TvDataContract						generalDataSource;

	/**
	 * Sending side of the navigation bus; it stays null until setEventSubjects runs in start, so
	 * no event can be sent before start.
	 */
	private Subject<VodGuideEvent, VodGuideEvent>	guideSubject;

	private AccordionWidget accordion;
	private Subscription directorySubscription;
	private Subscription listingSubscription;

	VodGuidePresenter(Context context, VodGuideContract.View view)
	{
		super(context, view);
		this.vodDataSourceProvider = App.getComponent().getDataSourceProviderVod();
		this.generalDataSource = App.getComponent().getTvDataSource();
		this.view = view;
	}

	@Override
	public void start()
	{
		// Restore VOD guide context if necessary
		VodGuideContext.restoreVodGuideContext();

		// Configure the guide layout
		this.accordion = view.configure(VodGuideContext.FOCUS_POS.i());

		// Set event handlers
		setEventSubjects();
		// Like setEventSubjects above, this needs the accordion configured just before it, since
		// both read the accordion's navigation bus.
		subscribeEvents();

		// Relogin for new vod data source
		if (Hawk.get("login",null) != null && Hawk.get("password",null) != null) {
			// Both stored credentials must be non-null; otherwise the view logs out instead. The
			// progress indicator is dismissed in the success callback.
			view.showProgress(R.string.progress_logging_in);
			vodDataSourceProvider.getDataSource().login(Hawk.get("login",null), Hawk.get("password",null),
					() -> {
						view.dismissProgress();
						// Panes receive OPENING_GUIDE only after the login succeeds.
						guideSubject.onNext(new VodGuideEvent(VodGuideEvent.Kind.OPENING_GUIDE));
						checkAppUpgrade();
					},
					t -> {
						// A DataSourceException that carries a message has that text shown; any
						// other failure gets the generic access-denied string. Either dialog sends
						// the user back to TV when clicked.
						if (t instanceof DataSourceException && t.getMessage() != null) {
							view.showError(t.getMessage(), (dialog, which) -> {
								view.switchToTv();
							});
						}
						else view.showError(R.string.error_vod_service_access_denied0, (dialog, which) -> {
							view.switchToTv();
						});
					});
		}
		else view.logout();
	}

	private void checkAppUpgrade() {
		// Check subscription expiration warning only
		SubscriptionHelper.checkWarnSubscriptionExpired(mContext, true);
	}

	/**
	 * Shows the upgrade confirmation when a newer app version exists, and otherwise runs the
	 * subscription warning, so at most one of the two prompts appears.
	 */
	private void onVersionResponse(VersionResponse response) {
		AppUpgradeHelper helper = new AppUpgradeHelper(mContext, response.getResponse(), view);

		if (helper.isNewerAppVersionAvailable()) {
			helper.openConfirmationDialog();
		} else {
			// Check subscription expiration warning as well
			SubscriptionHelper.checkWarnSubscriptionExpired(mContext, true);
		}
	}

	private static void onVersionError(final Throwable t) {
		Timber.e(t, "%s @checkAppUpgrade: error getting upgrade info!", LogTopic.CRITICAL);
	}

	@Override
	public void stop()
	{
		// The context is saved before unsubscribing; unsubscribeEvents skips null subscriptions,
		// so stop also works if subscribeEvents never ran.
		saveContext();
		unsubscribeEvents();
	}

	/**
	 * Panes are told to refresh first; afterwards the stored focus moves from the listing (1) to
	 * the directory (0) only when the business rule asks for it.
	 */
	@Override
	public void onContextUpdate()
	{
		// Update listing panes
		guideSubject.onNext(new VodGuideEvent(VodGuideEvent.Kind.CONTEXT_UPDATE));

		// Move focus from the listing to the directory
		if(BusinessRule.VOD_FOCUS_ON_DIRECTORY_NOT_LISTING.yes() &&
			VodGuideContext.FOCUS_POS.i() == 1)
			VodGuideContext.FOCUS_POS.set(0);
	}

	@Override
	public void chooseAnotherVodService() {
		view.showVodServiceChooser();
	}

	@Override
	public void onServiceChooserStart(ServiceChooserContract.View view) {
		// Ordinal of the active VOD context, passed to the view as the current menu item.
		int currentContext = vodDataSourceProvider.getDataContextOrdinal();
		// The chooser closes at once unless both the VOD and the extra VOD options are enabled.
		if (BusinessRule.OPTION_SUPPORT_VOD.no() || BusinessRule.OPTION_SUPPORT_EXTRA_VOD.no())
			view.dismiss();
		else {
			EnumSet<UserService.Subscription> subscriptions = generalDataSource.getUserSettings().getSubscriptions();
			boolean mainVodSubscribed = subscriptions.contains(UserService.Subscription.VOD);
			boolean extraVodSubscribed = subscriptions.contains(UserService.Subscription.EXTRA_VOD);

			// With HIDE_UNSUBSCRIBED_VOD on, the chooser stays open only when both services are
			// subscribed.
			if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes() && (!mainVodSubscribed || !extraVodSubscribed) )
				view.dismiss();
			else {
				List<ServiceChooserDialogFragment.ServiceMenuItem> items = new ArrayList<>(2);

				TypedArray vodLogo = mContext.getResources().obtainTypedArray(R.array.vod_logo);
				// && binds tighter than ||, so the main item is listed when neither hide rule is
				// on, or when main is subscribed. E.g. HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED on and
				// main unsubscribed leaves only the extra item, at position 0. Logos come from
				// vod_logo indexes 0 and 1, with app drawables as fallbacks.
				if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.no() && BusinessRule.HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED.no() || mainVodSubscribed)
					items.add(new ServiceChooserDialogFragment.ServiceMenuItem(vodLogo.getResourceId(0,R.drawable.app_logo), R.string.menu_item_main_vod, mainVodSubscribed, R.string.message_subscribe_to_vod_service));
				items.add(new ServiceChooserDialogFragment.ServiceMenuItem(vodLogo.getResourceId(1,R.drawable.extra_vod_logo), R.string.menu_item_extra_vod, extraVodSubscribed, R.string.message_subscribe_to_extra_vod_service));
				// The TypedArray is recycled once both resource ids have been read.
				vodLogo.recycle();
				view.setMenuItems(items, currentContext);
			}
		}
	}

	@Override
	public void onServiceChooserItemAction(ServiceChooserDialogFragment.ServiceMenuItem item, int position) {
		EnumSet<UserService.Subscription> subscriptions = generalDataSource.getUserSettings().getSubscriptions();
		boolean mainVodSubscribed = subscriptions.contains(UserService.Subscription.VOD);
		boolean extraVodSubscribed = subscriptions.contains(UserService.Subscription.EXTRA_VOD);

		// Maps the clicked row to a data context index: when the main item was left out, row 0 is
		// the extra service, so vodIdx becomes 1; otherwise the row number is the index. E.g.
		// HIDE_UNSUBSCRIBED_VOD off, HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED on, main unsubscribed, row 0
		// gives vodIdx 1.
		int vodIdx = position == 0 && (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes() || BusinessRule.HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED.yes()) && ! mainVodSubscribed
			? 1 : position;

		// Picking the already active service does nothing, and this check runs before any
		// subscription check.
		if (vodIdx == vodDataSourceProvider.getDataContextOrdinal()) return;

		if (position == 0) {
			// The main item is listed but not subscribed, so the subscribe prompt is shown instead
			// of switching.
			if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.no() && BusinessRule.HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED.no() && !mainVodSubscribed) {
				view.showError(R.string.message_subscribe_to_vod_service, (dialog, which) -> dialog.dismiss());
				return;
			}
			// Position 0 holds the extra item only when the unsubscribed main one is hidden.
			else if (!extraVodSubscribed && !mainVodSubscribed) {
				view.showError(R.string.message_subscribe_to_extra_vod_service, (dialog, which) -> dialog.dismiss());
				return;
			}
		} else if (position == 1 && !extraVodSubscribed) {
			view.showError(R.string.message_subscribe_to_extra_vod_service, (dialog, which) -> dialog.dismiss());
			return;
		}

		// The provider switches first, then the view moves to the newly selected VOD source.
		vodDataSourceProvider.switchDataContext(vodIdx);
		view.switchToAnotherVod();
	}

	/**
	 * Order: the panes are notified, the TV guide context is flagged as playing a program, then
	 * the view switches.
	 */
	@Override
	public void onSwitchToTv()
	{
		// Update listing panes
		guideSubject.onNext(new VodGuideEvent(VodGuideEvent.Kind.LEAVING_GUIDE));

		// Mark a TV program as playing
		App.getComponent().getTvGuideContext().setIsPlayingTvProgram(true);

		// Switch to TV
		view.switchToTv();
	}

	@Override
	public void openSearchWidget()
	{
		guideSubject.onNext(new VodGuideEvent(VodGuideEvent.Kind.SEARCH_REQUEST));
	}

	@Override
	public void saveCurrentFocus(int currentFocus)
	{
		// Sets and persists the focused pane at once, whereas saveContext persists every context
		// value.
		VodGuideContext.FOCUS_POS.set(currentFocus).save();
	}

	@Override
	public void saveContext()
	{
		VodGuideContext.saveAll();
	}

	/**
	 * Registers VodGuideEvent on the accordion bus and keeps the returned subject for sending; it
	 * needs the accordion, so it is valid only after view.configure in start.
	 */
	@Override
	protected void setEventSubjects()
	{
		//
		// To send
		//

		guideSubject = accordion.getNavigationBus().addSubject(VodGuideEvent.class);

		//
		// To receive: see #subscribeEvents
		//
	}

	@Override
	protected void subscribeEvents()
	{
		RxEventBus eventBus = accordion.getNavigationBus();
		// Both subscriptions are kept so that unsubscribeEvents can release them in stop.
		directorySubscription = eventBus.subscribe(DirectoryNavigationEvent.class, this::onDirectoryEvent);
		listingSubscription = eventBus.subscribe(ListingNavigationEvent.class, this::onListingEvent);
	}

	@Override
	protected void unsubscribeEvents()
	{
		if (directorySubscription != null) directorySubscription.unsubscribe();
		if (listingSubscription != null) listingSubscription.unsubscribe();
	}

	@Override
	public RemoteControlFunction getRemoteControlFunction(int code) {
		TvGuideSettingsSystem settings = vodDataSourceProvider.getDataSource().getSystemSettings();
		TvGuideRemoteControlSet remoteControlSet = settings != null ? settings.getRemoteControlSet() : null;
		// Returns null when the data source has no system settings or the settings hold no remote
		// control set.
		return remoteControlSet != null ? remoteControlSet.mapCodeToKey(code) : null;
	}

	//
	// Event handlers (subscribed)
	//

	private void onDirectoryEvent(DirectoryNavigationEvent e)
	{
		switch (e.getKind())
		{
			// Only ACTION is handled; other directory event kinds are ignored.
			case ACTION:
				accordion.moveFocusRight();
				break;
		}
	}

	private void onListingEvent(ListingNavigationEvent e)
	{
		// Ignores listing events whose context id differs from the VOD data context stored in
		// VodGuideContext.
		if (e.getContextId() != VodGuideContext.getDataContextOrdinal()) return;

		switch (e.getKind())
		{
			case LEFT_EDGE_HIT:
				accordion.moveFocusLeft();
				break;
			// Hitting the right edge and an action both move focus right.
			case RIGHT_EDGE_HIT:
			case ACTION:
				accordion.moveFocusRight();
				break;
		}
	}
}
