/*
 * Runs the VOD guide screen. It applies a theme chosen by the current VOD data context, then hands
 * the presenter an inner MVP view whose configure() builds an accordion of four content panes over
 * a background playback pane. Key and touch input goes to that accordion first; only unhandled key
 * presses reach the activity's own shortcuts and the remote-control mappings. A change of data
 * context (from onNewIntent or the view) or a locale change recreates the activity so the theme
 * and panes are rebuilt. The presenter is created in onCreate and started and stopped in onStart
 * and onStop, paired with EventBus registration.
 */
package org.garrivel.android.tvlab.vod.guide;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserContract;
import org.garrivel.android.tvlab.app.dialogs.service.ServiceChooserDialogFragment;
import org.garrivel.android.tvlab.appmenuleanback.AppMenuLeanbackFragment;
import org.garrivel.android.tvlab.appmenuleanback.LeanbackSettingsActivity;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.rx.RxEventBus;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionConfiguration;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionGestureOverlay;
import org.garrivel.android.tvlab.framework.view.accordion.AccordionWidget;
import org.garrivel.android.tvlab.settings.LocaleChangedEvent;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.vod.guide.digest.VodGuideDigestFragment;
import org.garrivel.android.tvlab.vod.guide.directory.VodGuideDirectoryFragment;
import org.garrivel.android.tvlab.vod.guide.listing.VodGuideListingFragment;
import org.garrivel.android.tvlab.vod.guide.playback.VodGuidePlaybackFragment;
import org.garrivel.android.tvlab.vod.guide.series.VodItemContentFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class VodGuideActivity
        extends AppCompatActivity
        implements AccordionWidget.Listener, ServiceChooserDialogFragment.Listener {

    public static final String TAG = "VodGuideActivity";

    /**
     * When this boolean extra is true, onNewIntent treats the intent as a context switch and
     * recreates the activity.
     */
    public static final String INTENT_EXTRA_SWITCH_DATA_CONTEXT = "INTENT_EXTRA_SWITCH_DATA_CONTEXT";

    @BindView(R.id.vod_guide_activity_view)
    AccordionGestureOverlay mGuideRootView;

    @BindView(R.id.vod_directory_dock)
    ViewGroup mDirectoryDock;

    @BindView(R.id.vod_listing_dock)
    ViewGroup mListingDock;

    @BindView(R.id.vod_digest_dock)
    ViewGroup mDigestDock;

    @BindView(R.id.vod_series_dock)
    ViewGroup mSeriesDock;

    @BindView(R.id.vod_playback_dock)
    ViewGroup mPlaybackDock;

    private AccordionWidget mAccordionWidget;
    private VodGuideContract.View mMvpView;
    private VodGuideContract.Presenter mPresenter;

    /**
     * The same provider supplies the ordinal for the theme in setTheme() and the value compared
     * against it in onNewIntent().
     */
    private VodDataSourceProvider provider = App.getComponent().getDataSourceProviderVod();

    /**
     * The data context ordinal whose theme this activity was built with.
     */
    private int mThemeDataContext;

    private RxEventBus mPaneNavigationBus = new RxEventBus();
    /**
     * Each row holds four weights, one per pane dock in the order given in configure(). For
     * example, the first row gives the directory and listing docks 22 and 78 and gives 0 to the
     * other two.
     */
    private int[][] mScenePaneWeightsForTvAndTablets = {
            { 22, 78, 0, 0 }, { 0, 70, 30, 0 }, { 0, 0, 60, 40 }, { 0, 0, 60, 40 }
    };
    private int[][] mScenePaneWeightsForPhones = {
            { 22, 78, 0, 0}, { 0, 70, 30, 0 }, { 0, 0, 60, 40 }, { 0, 0, 60, 40 }
    };

    private BroadcastReceiver mReceiver;

    /**
     * Only logs screen on and off broadcasts; it changes no guide state.
     */
    public static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action cannot match either branch, so it is dropped early.
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Timber.d("%s @ScreenReceiver.onReceive Screen went on", LogTopic.CURRENT);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Timber.d("%s @ScreenReceiver.onReceive Screen went off", LogTopic.CURRENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate() and setContentView() so the inflated
        // views pick up its styles.
        setTheme();
        Utils.ensureCorrectInterfaceLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_guide_activity);
        ButterKnife.bind(this);

        MvpView view = new MvpView();
        mMvpView = view;
        mPresenter = new VodGuidePresenter(this, view);

        // Registered for this activity instance and unregistered in onDestroy(), so the receiver
        // lives exactly as long as the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    private void setTheme() {
        Resources.Theme theme = super.getTheme();
        TypedArray tvVodThemes = getResources().obtainTypedArray(R.array.vod_theme);
        mThemeDataContext = provider.getDataContextOrdinal();
        // The data context ordinal indexes the vod_theme array. If the entry at that index holds
        // no resource, AppTheme is used instead.
        int theme_id = tvVodThemes.getResourceId(mThemeDataContext, R.style.AppTheme);
        // The TypedArray is recycled once the single id it provides has been read.
        tvVodThemes.recycle();
        // The font-size style goes first and the context theme second. Because both use
        // force=true, the context theme wins on any attribute they share.
        theme.applyStyle(Utils.getFontSizeTheme(this), true);
        theme.applyStyle(theme_id, true);
    }

    @Override
    protected void onStart() {
        if (mPresenter != null) {
            mPresenter.start();
        }
        // Registering here and unregistering in onStop() keeps exactly one EventBus registration
        // while the activity is started; greenrobot EventBus throws if a subscriber registers
        // twice.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mPresenter != null) {
            mPresenter.stop();
        }
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Called when a new data context is selected for this activity.
     * It is signalled using the extra called "INTENT_EXTRA_SWITCH_DATA_CONTEXT", or found by the
     * provider's context differing from the one this activity was built with (callers that switch
     * the context without the extra, e.g. the TV guide).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For example, if the activity was built with ordinal 0 and the provider now reports 1, it
        // recreates even without the extra.
        if (intent.getBooleanExtra(INTENT_EXTRA_SWITCH_DATA_CONTEXT, false)
                || provider.getDataContextOrdinal() != mThemeDataContext) {
            if (mPresenter != null) {
                mPresenter.onContextUpdate();
                // recreate() runs onCreate() again, so setTheme() reads the new ordinal and stores
                // it in mThemeDataContext.
                recreate();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // The accordion sees every key event, down and up, before any shortcut; once it handles an
        // event, nothing else does.
        if (mAccordionWidget != null) {
            boolean handled = mAccordionWidget.handleKeyEvent(keyCode, event);
            if (handled) {
                return true;
            }
        }

        // Shortcuts react only to ACTION_DOWN, so one press triggers each action once while the
        // matching up event takes the default path.
        if (action != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_I:
                    // Returning false without calling super means focused views never receive this
                    // key's down event.
                    return false;

                case KeyEvent.KEYCODE_V:
                    // The V shortcut works only when both VOD options are on; otherwise the key is
                    // reported unhandled and is not passed to super.
                    if (
                            BusinessRule.OPTION_SUPPORT_VOD.yes() &&
                                    BusinessRule.OPTION_SUPPORT_EXTRA_VOD.yes()
                    )
                    {
                        mPresenter.chooseAnotherVodService();
                        return true;
                    } else {
                        return false;
                    }

                case KeyEvent.KEYCODE_INFO:
                    mPresenter.openSearchWidget();
                    return true;

                default:
                    // Any other key is first checked against the remote-control mapping and falls
                    // back to default dispatch only when it is not consumed there.
                    if (handleExtraRemoteControlKey(keyCode)) {
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
            }
        }
    }

    /**
     * @return true if the key was identified as a known extra key and was handled, otherwise it returns false.
     */
    private boolean handleExtraRemoteControlKey(int keyCode) {
        // The presenter maps the key code; null means the key has no configured function.
        RemoteControlFunction fn = mPresenter.getRemoteControlFunction(keyCode);
        if (fn == null) {
            return false;
        }
        switch (fn) {
            case TV_MODE:
                mPresenter.onSwitchToTv();
                // The switch is triggered, but returning false also lets dispatchKeyEvent() pass
                // the same event on to super.dispatchKeyEvent().
                return false;

            case VOD_MODE:
                mPresenter.chooseAnotherVodService();
                return true;

            case SETTINGS:
                //
                // Open the settings activity
                //
                Intent intent = new Intent(this, LeanbackSettingsActivity.class);
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN touches are offered to the accordion. Move and up events always go
        // through normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mAccordionWidget != null) {
                if (mAccordionWidget.handleTouchEvent(event)) {
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public ServiceChooserContract.Presenter getServiceChooserPresenter(ServiceChooserContract.View view) {
        // The presenter is told about the chooser view first and is then returned as the chooser's
        // presenter. The cast requires the presenter object to also implement
        // ServiceChooserContract.Presenter, or it throws ClassCastException.
        mPresenter.onServiceChooserStart(view);
        return (ServiceChooserContract.Presenter)mPresenter;
    }

    @Override
    public void openLeftMenu() {
        Intent appMenuIntent = App.getComponent().getAppMenuIntent();
        appMenuIntent.putExtra(AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE, AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE_VOD);

        // Scene transition animations need API 21, so older devices start the menu without
        // options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(
                    appMenuIntent,
                    ActivityOptions.makeSceneTransitionAnimation(VodGuideActivity.this).toBundle()
            );
        } else {
            startActivity(appMenuIntent);
        }
    }

    @Override
    public void saveCurrentFocus(int focus) {
        mPresenter.saveCurrentFocus(focus);
    }

    /**
     * As a sticky subscriber, it also receives a locale event posted before registration in
     * onStart().
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(LocaleChangedEvent event) {
        // The sticky event is removed before recreating. Otherwise the new instance would get it
        // again on registration and recreate endlessly.
        EventBus.getDefault().removeStickyEvent(event);
        recreate();
    }

    /* ---
    M V P   V I E W
       --- */

    private class MvpView extends MvpBaseView implements VodGuideContract.View {

        MvpView() { super(VodGuideActivity.this); }

        /**
         * Pane classes and dock views are index-aligned: the fragment class at index i is docked
         * in the view at index i. The weight tables follow the same order.
         */
        @Override
        public AccordionWidget configure(int initialFocus) {
            AccordionConfiguration config = new AccordionConfiguration();

            config.paneFragmentClasses = new Class[] {
                    VodGuideDirectoryFragment.class,
                    VodGuideListingFragment.class,
                    VodGuideDigestFragment.class,
                    VodItemContentFragment.class
            };

            config.paneFragmentDockViews = new ViewGroup[] {
                    mDirectoryDock,
                    mListingDock,
                    mDigestDock,
                    mSeriesDock,
            };

            config.backgroundFragmentClass = VodGuidePlaybackFragment.class;
            config.backgroundFragmentDockView = mPlaybackDock;

            Resources res = VodGuideActivity.this.getResources();
            boolean isTabletUi = res.getBoolean(R.bool.isTabletDevice);
            boolean isTvUi = res.getBoolean(R.bool.isTvDevice);

            // TV and tablet layouts share one weight table and every other device uses the phone
            // table; both tables currently hold the same values.
            config.scenePaneWeights = isTabletUi || isTvUi
                    ? mScenePaneWeightsForTvAndTablets
                    : mScenePaneWeightsForPhones
            ;
            config.initialFocus = initialFocus;

            // Stored in the field that dispatchKeyEvent() and dispatchTouchEvent() check, so until
            // configure() runs, input bypasses the accordion.
            mAccordionWidget = new AccordionWidget(
                    mGuideRootView,
                    VodGuideActivity.this.getSupportFragmentManager(),
                    config,
                    mPaneNavigationBus,
                    VodGuideActivity.this
            );

            return mAccordionWidget;
        }

        @Override
        public void showVodServiceChooser() {
            ServiceChooserDialogFragment
                    .newInstance()
                    .show(
                            VodGuideActivity.this.getSupportFragmentManager(),
                            ServiceChooserDialogFragment.class.getSimpleName()
                    );
        }

        @Override
        public void switchToAnotherVod() {
            // Same order as the onNewIntent() path: the presenter learns of the context change
            // before the activity is rebuilt with the new theme.
            VodGuideActivity.this.mPresenter.onContextUpdate();
            VodGuideActivity.this.recreate();
        }

        @Override
        public void switchToTv() {
            // REORDER_TO_FRONT brings an existing TV guide activity in the task to the front
            // instead of stacking a new one.
            Intent intent = new Intent(VodGuideActivity.this, TvGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            VodGuideActivity.this.startActivity(intent);
        }

        @Override
        public void logout() {
            super.logout();
        }
    }
}
