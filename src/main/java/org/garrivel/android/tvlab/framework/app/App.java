/*
 * Application subclass that turns on crash reporting, keeps itself as a static instance, builds
 * the Dagger AppComponent and then configures storage, logging and media playback. Hawk is
 * initialised before the persistent instance id is read or written, and the lifecycle monitor is
 * registered last to count created activities. Both static getComponent methods and setComponent
 * share the same component field.
 */
package org.garrivel.android.tvlab.framework.app;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.devbrackets.android.exomedia.ExoMedia;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.hawk.Hawk;

import java.util.UUID;

import okhttp3.OkHttpClient;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.app.AppParameterKey;
import org.garrivel.android.tvlab.app.autostart.ActivityCreationMonitor;
import org.garrivel.android.tvlab.app.dependencies.AppComponent;
import org.garrivel.android.tvlab.app.dependencies.AppModule;
import org.garrivel.android.tvlab.app.dependencies.DaggerAppComponent;
import org.garrivel.android.tvlab.framework.timber.DebugTreeWithTopicFilter;
import org.garrivel.android.tvlab.framework.timber.ReleaseTimberTree;

import timber.log.Timber;

/**
 * An Application class.
 */
public class App extends MultiDexApplication {

    private static final boolean STRICT_MODE = false;

    private static App instance;
    private AppComponent component;
    private ActivityCreationMonitor activityCreationMonitor = new ActivityCreationMonitor();

    // --------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is enabled first so failures in the rest of onCreate can be reported.
        configureCrashReporting();
        instance = this;
        component = createComponent();
        configure();
        registerActivityLifecycleCallbacks(activityCreationMonitor);
    }

    // --------------------------------------------------------------------------------------------

    protected AppComponent createComponent() {
        return DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public static AppComponent getComponent() {
        // Works only after onCreate has assigned instance.
        return instance.component;
    }

    public static AppComponent getComponent(Context context) {
        // Casts the application context, so any context of this app reaches the same component.
        return ((App) context.getApplicationContext()).component;
    }

    public void setComponent(AppComponent component) {
        // Replaces the component that both getComponent methods return from then on.
        this.component = component;
    }

    public static App getContext() {
        return instance;
    }

    private void configure() {
        Hawk.init(getApplicationContext()).build();
        if (BuildConfig.BUILD_FOR_TESTER) {
            Timber.plant(new DebugTreeWithTopicFilter());
        } else {
            Timber.plant(new ReleaseTimberTree());
        }
        ExoMedia.setHttpDataSourceFactoryProvider((userAgent, listener) ->
                new OkHttpDataSourceFactory(new OkHttpClient(), userAgent, listener));
        // Buffer settings in milliseconds: keep at least 15000 and at most 50000 buffered, start
        // playback after 500, and resume after a rebuffer once 5000 are ready.
        ExoMedia.setLoadControl(new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000,
                        50000,
                        500,
                        5000)
                .createDefaultLoadControl());
        // The UUID is created only on the first launch with no stored value; later launches keep
        // the stored id.
        if (Hawk.get(AppParameterKey.INSTANCE_ID.name(), null) == null) {
            Hawk.put(AppParameterKey.INSTANCE_ID.name(), UUID.randomUUID().toString());
        }
    }

    private void configureCrashReporting() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);

        ANRWatchDog anrWatchDog = new ANRWatchDog();
        // Starts a watcher thread that reports when the main thread stops responding.
        anrWatchDog.start();
    }

    // --------------------------------------------------------------------------------------------

    public boolean hasActivitiesCreated() {
        // Returns true once the monitor has counted at least one activity.
        return activityCreationMonitor.getActivityCounter() > 0;
    }

}
