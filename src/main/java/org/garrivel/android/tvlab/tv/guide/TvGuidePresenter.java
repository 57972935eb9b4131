/*
 * Drives the TV guide screen. It makes sure a session exists, then restores or builds the shared
 * guide context (category, channel, program, browsing date). It turns channel and program actions
 * into playback events on the default EventBus. It also picks the VOD data context from business
 * rules and the user's subscriptions. start must run first, and onStop saves the context and
 * cancels any running EPG preload.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.app.dialogs.SubscriptionHelper;
import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserContract;
import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserDialogFragment;
import org.garrivel.android.tvlab.appupgrade.AppUpgradeHelper;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.domain.event.ScreenOnEvent;
import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelActionEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.program.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

import rx.Subscription;

import timber.log.Timber;

public class TvGuidePresenter implements TvGuideContract.Presenter, ServiceChooserContract.Presenter {
    public static final String TAG = TvGuidePresenter.class.getSimpleName();

    private TvGuideContract.View view;

    private Context context;
    private final TvDataContract dataSource;

    private final VodDataSourceProvider vodDataSourceProvider;


    /**
     * Shared guide state from the app component; the methods below read and write it, and
     * saveContext and onStop persist it.
     */
    private final TvGuideContext tvContext;

    /**
     * Lets the context restore and EPG preload happen only on the first start; later starts only
     * repeat the subscription-expiry warning.
     */
    private boolean isFirstActivityStart = true;


    /**
     * Kept so onStop can cancel the EPG preload; stays null when no preload was started.
     */
    private Subscription mFullEpgReloadSubscription;

    /**
     * List last built by getChannelCategories, with All at position 0 and Favorites at 1;
     * onCategorySelected indexes into it so positions match what the view shows.
     */
    List<TvGuideCategory> categoriesCached;

    private boolean isEpgPreloadFailed = false;

    public TvGuidePresenter(Context context, TvGuideContract.View view) {
        this.context = context;
        this.view = view;

        dataSource = App.getComponent().getTvDataSource();
        vodDataSourceProvider = App.getComponent().getDataSourceProviderVod();

        tvContext = App.getComponent().getTvGuideContext();
    }

    /**
     * A session is needed before the context can be built. With one, this goes straight to
     * initializeContext. Otherwise it logs in with the credentials stored in Hawk under login and
     * password and continues after success. A login error or a missing credential sends the view
     * to logout.
     */
    @Override
    public void start() {
        if (dataSource.isSessionInitialized()) {

            initializeContext();

        } else {
            if (Hawk.get("login", null) != null && Hawk.get("password", null) != null) {
                view.showProgress(R.string.progress_logging_in);
                dataSource.login(Hawk.get("login", null), Hawk.get("password", null),
                        () -> {
                            view.dismissProgress();
                            initializeContext();
                        },

                        e -> view.logout());
            }

            else {
                view.logout();

            }

        }
    }

    /**
     * The flag is cleared before the asynchronous restore is started, so a second start cannot run
     * the setup again.
     */
    private void initializeContext() {
        if (isFirstActivityStart) {
            isFirstActivityStart = false;

            view.showProgress();
            tvContext.restore(
                    () -> {
                        view.dismissProgress();

                        view.configure();

                        EventBus.getDefault().post(new TvUpdateContextEvent());

                        checkAppUpgrade();

                    }
                    , () -> {
                        // This callback builds a default context instead. With no categories in
                        // the saved order, or an unknown first one, nothing can be shown, so the
                        // user is logged out.
                        view.dismissProgress();

                        if (dataSource.getCategoriesOrder().length == 0) {
                            view.logout();
                            return;
                        }

                        TvGuideCategory currentCategory = dataSource.getCategoryById(dataSource.getCategoriesOrder()[0]);
                        if (currentCategory == null) {
                            view.logout();
                            return;
                        }
                        tvContext.setCurrentCategory(currentCategory);

                        List<TvGuideChannel> originChannels = dataSource.getCategoryChannels(currentCategory.getId());

                        // A first category with no channels leaves the current channel unset;
                        // otherwise its first channel is taken at position 0 of the category size.
                        if (originChannels != null && originChannels.size() > 0) {
                            TvGuideChannel currentChannel = originChannels.get(0);
                            tvContext.setCurrentChannel(currentChannel, 0, originChannels.size());
                        }

                        tvContext.setBrowsingDate(dataSource.getCurrentDate());

                        tvContext.setTotalNumberOfChannels(dataSource.getCategoryChannels(TvGuide.CATEGORY_ID_ALL).size());

                        view.configure();
                    });

            // The full EPG preload is started right after restore is requested; on success
            // TvUpdateContextEvent(true) is posted so subscribers can refresh.
            if (dataSource.shouldPreloadFullEpg()) {
                mFullEpgReloadSubscription =
                        dataSource.preloadFullEpg(
                                () -> {
                                    isEpgPreloadFailed = false;
                                    EventBus.getDefault().post(new TvUpdateContextEvent(true));
                                },
                                e -> {
                                    isEpgPreloadFailed = true;
                                }
                        );
            }

        } else {
            SubscriptionHelper.checkWarnSubscriptionExpired(context, true);
        }
    }

    private void checkAppUpgrade() {

        SubscriptionHelper.checkWarnSubscriptionExpired(context, true);

    }

    /**
     * Asks the data source for upgrade info. If a newer version is reported the upgrade dialog
     * opens, otherwise the subscription warning is shown; an error is only logged.
     */
    private void updateMainApp() {

        dataSource.getApplicationUpgradeInfo(
                response -> {

                    AppUpgradeHelper upgrade = new AppUpgradeHelper(context, response.getResponse(), view);

                    if (upgrade.isNewerAppVersionAvailable()) {

                        upgrade.openConfirmationDialog();
                    }

                    else SubscriptionHelper.checkWarnSubscriptionExpired(context, true);


                },

                e -> Timber.e("%s @checkAppUpgrade: error getting upgrade info!", LogTopic.CURRENT));
    }

    /**
     * Plays the current channel's current program as live; the disposition is set on the shared
     * program object before the playback event is posted.
     */
    @Override
    public void onChannelAction(TvChannelActionEvent event) {
        TvGuideProgram requestedProgram = tvContext.getCurrentChannel().getCurrentProgram();
        requestedProgram.setDisposition(TvProgramDisposition.LIVE);
        EventBus.getDefault().post(new TvProgramPlaybackEvent(tvContext, requestedProgram));
    }

    /**
     * The disposition is first evaluated from the channel's archive flag. Without an archive, only
     * a LIVE program is posted. With one, a FUTURE program is ignored, and anything else, live
     * included, is forced to RECORD and posted.
     */
    @Override
    public void onProgramAction(TvRequestProgramPlaybackEvent event) {
        TvGuideProgram requestedProgram = tvContext.getCurrentProgram();
        boolean hasArchive = tvContext.getCurrentChannel().hasArchive();
        requestedProgram.evaluateDisposition(hasArchive, 0 );
        if (!hasArchive) {

            if (requestedProgram.getDisposition() == TvProgramDisposition.LIVE)
                EventBus.getDefault().post(new TvProgramPlaybackEvent(tvContext, requestedProgram));
            return;
        }

        if (requestedProgram.getDisposition() == TvProgramDisposition.FUTURE) {
            return;
        }

        requestedProgram.setDisposition(TvProgramDisposition.RECORD);

        EventBus.getDefault().post(new TvProgramPlaybackEvent(tvContext, requestedProgram));

    }

    /**
     * Non-numeric input or an unknown number shows an error and changes nothing. Otherwise the
     * context moves to the channel's own category and playback of its current program is posted at
     * once. The day's schedule is fetched afterwards to fill in the program position.
     */
    @Override
    public void onChannelSelectedByNumber(String numberString) {

        int channelNumber;
        try {
            channelNumber = Integer.parseInt(numberString.trim());

        } catch (NumberFormatException e) {
            view.showError(R.string.error_message_select_channel_by_number, new DialogInterface.OnClickListener[0]);
            return;
        }

        TvGuideChannel selectedChannel = dataSource.getChannelByNumber(channelNumber);
        if (selectedChannel == null) {
            view.showError(R.string.error_message_channel_numer_not_found, new DialogInterface.OnClickListener[0]);
            return;
        }


        TvGuideCategory currentCategory = dataSource.getCategoryById(selectedChannel.getCategoryId());
        List<TvGuideChannel> currentCategoryChannels = dataSource.getCategoryChannels(selectedChannel.getCategoryId());
        int selectedChannelPos = 0;
        LocalDate localDate = dataSource.getCurrentDate();

        // Outside the All category the position is found by id, and an id not found stays at 0. In
        // All the number is used as the index, so channel 5 gives position 4; this relies on All
        // listing channels by number from 1.
        if (currentCategory.getId() != TvGuide.CATEGORY_ID_ALL) {
            for (int i = 0, length = currentCategoryChannels.size(); i < length; i++) {
                if (selectedChannel.getId() == currentCategoryChannels.get(i).getId()) {
                    selectedChannelPos = i;
                    break;
                }
            }
        } else selectedChannelPos = channelNumber - 1;

        tvContext.setCurrentCategory(currentCategory);
        tvContext.setCurrentChannel(selectedChannel, selectedChannelPos, currentCategoryChannels.size());
        // The old schedule is cleared and the program is set with position -1 and total 0 until
        // the new schedule arrives.
        tvContext.setCurrentSchedule(null);
        tvContext.setCurrentProgram(selectedChannel.getCurrentProgram(), -1, 0);
        tvContext.setBrowsingDate(localDate);

        EventBus.getDefault().post(new TvProgramPlaybackEvent(tvContext, selectedChannel.getCurrentProgram()));
        dataSource.getSchedule(selectedChannel.getId(), localDate,
                schedule -> {
                    // An empty schedule falls back to the channel's current program, with position
                    // -1 and zero items in the posted update.
                    boolean hasSchedule = !schedule.isEmpty();

                    TvGuideProgram currentProgram = hasSchedule ? schedule.getCurrentProgram() : selectedChannel.getCurrentProgram();
                    int initialProgramPosition = hasSchedule ? schedule.getProgramPosition(currentProgram) : -1;
                    int totalScheduleItems = hasSchedule ? schedule.getItems().size() : 0;

                    tvContext.setCurrentSchedule(schedule);
                    tvContext.setCurrentProgram(currentProgram, schedule.getProgramPosition(currentProgram), totalScheduleItems);

                    EventBus.getDefault().post(new TvUpdateContextEvent(tvContext, currentProgram, initialProgramPosition, totalScheduleItems));
                },
                e -> {
                    view.showError(R.string.error_message_update_channel_change_related_data, new DialogInterface.OnClickListener[0]);
                }
        );
    }

    /**
     * The chooser is shown only when the system settings list the extra VOD feature; otherwise the
     * view goes straight to VOD without changing the data context.
     */
    @Override
    public void chooseVodService() {

        if (dataSource.getSystemSettings().getSupportedFeatures().contains(VideoStreamingService.Feature.EXTRA_VOD))
            view.showVodServiceChooser();
        else view.switchToVod();
    }

    /**
     * Data context 0 goes with the primary VOD and 1 with the extra VOD. When rules leave a single
     * service the user holds, the dialog is dismissed and that context opens directly. When rules
     * hide every service the user could pick, the dialog just closes.
     */
    @Override
    public void onServiceChooserStart(ServiceChooserContract.View view) {

        if (BusinessRule.OPTION_SUPPORT_VOD.no() && BusinessRule.OPTION_SUPPORT_EXTRA_VOD.no()) {
            view.dismiss();
            return;
        }

        EnumSet<UserService.Subscription> subscriptions = dataSource.getUserSettings().getSubscriptions();
        boolean vodSubscribed = subscriptions.contains(UserService.Subscription.VOD);
        boolean extraVodSubscribed = subscriptions.contains(UserService.Subscription.EXTRA_VOD);

        if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes() && !vodSubscribed && !extraVodSubscribed) {
            view.dismiss();
            return;
        }

        // Primary only: a subscriber goes straight in; a non-subscriber reaches the menu only when
        // neither hide rule is on.
        if (BusinessRule.OPTION_SUPPORT_VOD.yes() && BusinessRule.OPTION_SUPPORT_EXTRA_VOD.no()) {
            if (vodSubscribed) {
                view.dismiss();
                vodDataSourceProvider.switchDataContext(0);
                this.view.switchToVod();
                return;

            } else {

                if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes() || BusinessRule.HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED.yes()) {
                    view.dismiss();
                    return;
                }
            }
        } else {

            // Extra only: likewise, but only HIDE_UNSUBSCRIBED_VOD closes the dialog for a
            // non-subscriber.
            if (BusinessRule.OPTION_SUPPORT_VOD.no() && BusinessRule.OPTION_SUPPORT_EXTRA_VOD.yes()) {
                if (extraVodSubscribed) {
                    view.dismiss();
                    vodDataSourceProvider.switchDataContext(1);
                    this.view.switchToVod();
                    return;
                } else {
                    if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes()) {
                        view.dismiss();
                        return;
                    }
                }
            } else {

                // Both enabled: with hiding on, a user holding exactly one subscription skips the
                // menu, e.g. extra only goes to context 1; holding both, or hiding off, shows the
                // menu.
                if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes()) {
                    if (vodSubscribed && !extraVodSubscribed) {
                        view.dismiss();
                        vodDataSourceProvider.switchDataContext(0);
                        this.view.switchToVod();
                        return;

                    } else if (!vodSubscribed && extraVodSubscribed) {
                        view.dismiss();
                        vodDataSourceProvider.switchDataContext(1);
                        this.view.switchToVod();
                        return;
                    }
                }
            }
        }

        int currentContext = vodDataSourceProvider.getDataContextOrdinal();

        List<ServiceChooserDialogFragment.ServiceMenuItem> menuItems = new ArrayList<>(2);
        // Logos come from an array resource, index 0 for primary and 1 for extra, with a drawable
        // fallback; the array is recycled once both ids are read.
        TypedArray logos = context.getResources().obtainTypedArray(R.array.vod_logo);

        // For a non-subscriber the primary item is hidden when either hide rule is on, which moves
        // the extra item to position 0; onServiceChooserItemAction maps that case back to context
        // 1.
        if ((BusinessRule.HIDE_UNSUBSCRIBED_VOD.no() && BusinessRule.HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED.no()) || vodSubscribed)
            menuItems.add(new ServiceChooserDialogFragment.ServiceMenuItem(logos.getResourceId(0, R.drawable.app_logo),
                    R.string.menu_item_main_vod, vodSubscribed, R.string.message_subscribe_to_vod_service));

        if (BusinessRule.HIDE_UNSUBSCRIBED_VOD.no() || (extraVodSubscribed))
            menuItems.add(new ServiceChooserDialogFragment.ServiceMenuItem(logos.getResourceId(1, R.drawable.extra_vod_logo),
                    R.string.menu_item_extra_vod, extraVodSubscribed, R.string.message_subscribe_to_extra_vod_service));

        logos.recycle();

        view.setMenuItems(menuItems, currentContext);


    }

    /**
     * Unsubscribed picks show a subscription message, whose button dismisses it, and stop.
     * Position 0 is normally the primary service, but when a hide rule removed that item it is the
     * extra one. For example, with HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED on and only extra subscribed,
     * position 0 gives context 1.
     */
    @Override
    public void onServiceChooserItemAction(ServiceChooserDialogFragment.ServiceMenuItem item, int position) {

        EnumSet<UserService.Subscription> subscriptions = dataSource.getUserSettings().getSubscriptions();
        boolean vodSubscribed = subscriptions.contains(UserService.Subscription.VOD);
        boolean extraVodSubscribed = subscriptions.contains(UserService.Subscription.EXTRA_VOD);

        if (position == 0) {

            if ((BusinessRule.HIDE_UNSUBSCRIBED_VOD.no() && BusinessRule.HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED.no() && !vodSubscribed)) {
                view.showError(R.string.message_subscribe_to_vod_service, new DialogInterface.OnClickListener[]{(dialog, which) -> dialog.dismiss()});
                return;
            }

            // Reaching here with neither subscription means a hide rule is on, so the item at
            // position 0 is the extra one and gets the extra-service message.
            if (!extraVodSubscribed && !vodSubscribed) {
                view.showError(R.string.message_subscribe_to_extra_vod_service, new DialogInterface.OnClickListener[]{(dialog, which) -> dialog.dismiss()});

                return;
            }

        } else if (position == 1 && !extraVodSubscribed) {
            view.showError(R.string.message_subscribe_to_extra_vod_service, new DialogInterface.OnClickListener[]{(dialog, which) -> dialog.dismiss()});

            return;
        }

        int nextContext;

        if (position == 0 && (BusinessRule.HIDE_UNSUBSCRIBED_VOD.yes() || BusinessRule.HIDE_PRIMARY_VOD_IF_UNSUBSCRIBED.yes()) && !vodSubscribed)
            nextContext = 1;
        else nextContext = position;

        vodDataSourceProvider.switchDataContext(nextContext);

        view.switchToVod();

    }

    @Override
    public void onSwitchToVod(int context) {
        vodDataSourceProvider.switchDataContext(context);
    }

    @Override
    public void saveContext() {
        tvContext.save();
    }

    /**
     * Saves the context and unsubscribes from the preload so its callbacks stop posting after the
     * screen stops.
     */
    @Override
    public void onStop() {
        tvContext.save();

        if (mFullEpgReloadSubscription != null)
            mFullEpgReloadSubscription.unsubscribe();
    }

    /**
     * Any exception while mapping is logged to Crashlytics and null is returned, so callers must
     * handle a null function.
     */
    @Override
    public RemoteControlFunction getRemoteControlFunction(int keyCode) {
        try {
            return dataSource.getSystemSettings().getRemoteControlSet().mapCodeToKey(keyCode);
        }

        catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.format(Locale.ENGLISH, "ERROR/%s @handleExtraRemoteControlKey: exception when mapping key code %d", TAG, keyCode));
            return null;
        }
    }

    @Override
    public String getChannelsPageTitle() {
        return tvContext.getCurrentCategory().getTitle();
    }

    @Override
    public String getSchedulePageTitle() {
        return tvContext.getCurrentChannel().getNumber() + ". " + tvContext.getCurrentChannel().getTitle();
    }

    @Override
    public void onScreenOn() {
        if (tvContext.isPlayingTvProgram()) EventBus.getDefault().post(new ScreenOnEvent());
    }

    /**
     * Returns the cache only for an explicit false argument and an existing cache; no argument or
     * true rebuilds it. The data source list is copied before All and Favorites are inserted, and
     * a null result gives just those two.
     */
    @Override
    public List<TvGuideCategory> getChannelCategories(boolean ... reload) {

        if (categoriesCached != null && reload.length > 0 && !reload[0])
            return categoriesCached;


        List<TvGuideCategory> resultList = (dataSource.getCategories() == null) ?
                    new ArrayList<>() :
                    new ArrayList<>(dataSource.getCategories());



        resultList.add(0, dataSource.getCategoryById(TvGuide.CATEGORY_ID_ALL));
        resultList.add(1, dataSource.getCategoryById(TvGuide.CATEGORY_ID_FAVORITES));

        categoriesCached = resultList;

        return resultList;
    }

    @Override
    public void onCategorySelected(int position) {
        tvContext.setCurrentCategory(getChannelCategories(false).get(position));
    }

    /**
     * Rebuilds the category list and returns the index of the id; an unknown id gives 0, the All
     * category's slot.
     */
    @Override
    public int getCategoryPosition(long id) {
        List<TvGuideCategory> categories = getChannelCategories();

        int position = 0;

        for (int i = 0, length = categories.size(); i < length; i++) {
            if (categories.get(i).getId() == id) {
                position = i;
                break;
            }
        }

        return position;
    }
}
