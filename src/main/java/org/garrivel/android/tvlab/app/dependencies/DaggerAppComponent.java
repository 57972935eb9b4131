/*
 * Holds the application's object graph, built from one AppModule through Builder. Every provider
 * is created once in initialize, and objects are then served either through the accessor methods
 * or by filling the fields of the menu screens and the two VOD data sources through inject. Every
 * provider field is wrapped in DoubleCheck, so the module method behind it runs at most once.
 * Later calls from any accessor or injector return that same instance, which means callers share
 * the context, Gson, the TV data source and the other cached objects.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.garrivel.android.tvlab.appmenu.AppMenuActivity;
import org.garrivel.android.tvlab.appmenu.AppMenuActivity_MembersInjector;
import org.garrivel.android.tvlab.appmenu.TelecolaAppMenuActivity;
import org.garrivel.android.tvlab.appmenu.TelecolaAppMenuActivity_MembersInjector;
import org.garrivel.android.tvlab.appmenuleanback.AppMenuLeanbackFragment;
import org.garrivel.android.tvlab.appmenuleanback.AppMenuLeanbackFragment_MembersInjector;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.data.source.megogo.DataSourceMegogoVod;
import org.garrivel.android.tvlab.data.source.megogo.DataSourceMegogoVod_MembersInjector;
import org.garrivel.android.tvlab.data.source.moretv.DataSourceMoreTvVod;
import org.garrivel.android.tvlab.data.source.moretv.DataSourceMoreTvVod_MembersInjector;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Kept for getAppMenuIntent, the only accessor that calls the module directly instead of going
   * through a cached provider.
   */
  private final AppModule appModule;

  private Provider<Context> contextProvider;

  private Provider<Gson> gsonProvider;

  private Provider<TvGuideContext> tvGuideContextProvider;

  /**
   * A single shared TvDataContract. Besides its accessor, it is injected into all three menu
   * screens and both VOD data sources.
   */
  private Provider<TvDataContract> dataSourceMoiDomTvProvider;

  private Provider<VodDataContract> dataSourceMoreTvVodProvider;

  private Provider<VodDataContract> dataSourceMegogoVodProvider;

  private Provider<VodDataSourceProvider> vodDataSourceProvider;

  private Provider<TvGuide> tvGuideProvider;

  private Provider<TvGuideSession> tvGuideSessionProvider;

  private Provider<TvGuideSettingsSystem> tvGuideSettingsSystemProvider;

  private Provider<TvGuideSettingsUser> tvGuideSettingsUserProvider;

  /**
   * Private, so the only way in is Builder.build, which has already checked that the module is
   * non-null.
   */
  private DaggerAppComponent(AppModule appModuleParam) {
    this.appModule = appModuleParam;
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each create call captures the provider objects passed to it.
   * contextProvider and gsonProvider must be assigned before the factories that take them, and
   * both VOD providers before vodDataSourceProvider. Passing a field that is still null would
   * store null and fail on the first get.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {
    // DoubleCheck makes the wrapped factory lazy and thread-safe, so nothing is created until the
    // first get.
    this.contextProvider = DoubleCheck.provider(AppModule_ContextFactory.create(appModuleParam));
    this.gsonProvider = DoubleCheck.provider(AppModule_GsonFactory.create(appModuleParam));
    this.tvGuideContextProvider =
        DoubleCheck.provider(
            AppModule_TvGuideContextFactory.create(appModuleParam, contextProvider));
    this.dataSourceMoiDomTvProvider =
        DoubleCheck.provider(
            AppModule_DataSourceMoiDomTvFactory.create(
                appModuleParam, contextProvider, gsonProvider));
    this.dataSourceMoreTvVodProvider =
        DoubleCheck.provider(
            AppModule_DataSourceMoreTvVodFactory.create(
                appModuleParam, contextProvider, gsonProvider));
    this.dataSourceMegogoVodProvider =
        DoubleCheck.provider(
            AppModule_DataSourceMegogoVodFactory.create(
                appModuleParam, contextProvider, gsonProvider));
    // Depends on both VOD providers, so its first get also creates those two contracts if they do
    // not yet exist. All later VodDataSourceProvider requests reuse that result.
    this.vodDataSourceProvider =
        DoubleCheck.provider(
            AppModule_VodDataSourceProviderFactory.create(
                appModuleParam, dataSourceMoreTvVodProvider, dataSourceMegogoVodProvider));
    // These four factories take only the module, so their position relative to the other providers
    // does not matter.
    this.tvGuideProvider = DoubleCheck.provider(AppModule_TvGuideFactory.create(appModuleParam));
    this.tvGuideSessionProvider =
        DoubleCheck.provider(AppModule_TvGuideSessionFactory.create(appModuleParam));
    this.tvGuideSettingsSystemProvider =
        DoubleCheck.provider(AppModule_TvGuideSettingsSystemFactory.create(appModuleParam));
    this.tvGuideSettingsUserProvider =
        DoubleCheck.provider(AppModule_TvGuideSettingsUserFactory.create(appModuleParam));
  }

  @Override
  public Context getContext() {
    return contextProvider.get();
  }

  @Override
  public Gson getGson() {
    return gsonProvider.get();
  }

  @Override
  public TvGuideContext getTvGuideContext() {
    return tvGuideContextProvider.get();
  }

  @Override
  public TvDataContract getTvDataSource() {
    return dataSourceMoiDomTvProvider.get();
  }

  @Override
  public VodDataSourceProvider getDataSourceProviderVod() {
    return vodDataSourceProvider.get();
  }

  @Override
  public VodDataContract getDataSourceMoreTvVod() {
    return dataSourceMoreTvVodProvider.get();
  }

  @Override
  public VodDataContract getDataSourceMegogoVod() {
    return dataSourceMegogoVodProvider.get();
  }

  @Override
  public Intent getAppMenuIntent() {
    // Unlike the other accessors, this one is not cached: it runs the module's getAppMenuIntent
    // again on every call, passing the shared context, and returns whatever that yields.
    return AppModule_GetAppMenuIntentFactory.getAppMenuIntent(appModule, contextProvider.get());
  }

  @Override
  public TvGuide tvGuide() {
    return tvGuideProvider.get();
  }

  @Override
  public TvGuideSession tvGuideSession() {
    return tvGuideSessionProvider.get();
  }

  @Override
  public TvGuideSettingsSystem tvGuideSettingsSystem() {
    return tvGuideSettingsSystemProvider.get();
  }

  @Override
  public TvGuideSettingsUser tvGuideSettingsUser() {
    return tvGuideSettingsUserProvider.get();
  }

  @Override
  public void inject(AppMenuActivity appMenuActivity) {
    injectAppMenuActivity(appMenuActivity);
  }

  @Override
  public void inject(AppMenuLeanbackFragment appMenuLeanbackFragment) {
    injectAppMenuLeanbackFragment(appMenuLeanbackFragment);
  }

  @Override
  public void inject(TelecolaAppMenuActivity telecolaActivity) {
    injectTelecolaAppMenuActivity(telecolaActivity);
  }

  @Override
  public void inject(DataSourceMegogoVod dataSourceMegogoVod) {
    injectDataSourceMegogoVod(dataSourceMegogoVod);
  }

  @Override
  public void inject(DataSourceMoreTvVod dataSourceMoreTvVod) {
    injectDataSourceMoreTvVod(dataSourceMoreTvVod);
  }

  /**
   * The three menu screens receive the same three objects: the TvGuideContext, the TV data source
   * and the VodDataSourceProvider. Because the providers are cached, every injected screen shares
   * those instances.
   */
  private AppMenuActivity injectAppMenuActivity(AppMenuActivity instance) {
    AppMenuActivity_MembersInjector.injectMGuideContext(instance, tvGuideContextProvider.get());
    AppMenuActivity_MembersInjector.injectMMainDataSource(instance, dataSourceMoiDomTvProvider.get());
    AppMenuActivity_MembersInjector.injectVodDataSourceProvider(instance, vodDataSourceProvider.get());
    return instance;
  }

  private AppMenuLeanbackFragment injectAppMenuLeanbackFragment(AppMenuLeanbackFragment instance) {
    AppMenuLeanbackFragment_MembersInjector.injectGuideContext(instance, tvGuideContextProvider.get());
    AppMenuLeanbackFragment_MembersInjector.injectMainDataSource(instance, dataSourceMoiDomTvProvider.get());
    AppMenuLeanbackFragment_MembersInjector.injectVodDataSourceProvider(instance, vodDataSourceProvider.get());
    return instance;
  }

  private TelecolaAppMenuActivity injectTelecolaAppMenuActivity(TelecolaAppMenuActivity instance) {
    TelecolaAppMenuActivity_MembersInjector.injectGuideContext(instance, tvGuideContextProvider.get());
    TelecolaAppMenuActivity_MembersInjector.injectMainDataSource(instance, dataSourceMoiDomTvProvider.get());
    TelecolaAppMenuActivity_MembersInjector.injectVodDataSourceProvider(instance, vodDataSourceProvider.get());
    return instance;
  }

  /**
   * The VOD data sources receive both settings objects and the TV data source, and the one below
   * also receives the session. Injection only fills fields of the instance passed in and does not
   * create it.
   */
  private DataSourceMegogoVod injectDataSourceMegogoVod(DataSourceMegogoVod instance) {
    DataSourceMegogoVod_MembersInjector.injectTvGuideSystemSettings(instance, tvGuideSettingsSystemProvider.get());
    DataSourceMegogoVod_MembersInjector.injectTvGuideUserSettings(instance, tvGuideSettingsUserProvider.get());
    DataSourceMegogoVod_MembersInjector.injectMainDataSource(instance, dataSourceMoiDomTvProvider.get());
    return instance;
  }

  private DataSourceMoreTvVod injectDataSourceMoreTvVod(DataSourceMoreTvVod instance) {
    // Only this source receives the TvGuideSession, so the single cached session is shared between
    // this injection and the tvGuideSession accessor.
    DataSourceMoreTvVod_MembersInjector.injectTvSession(instance, tvGuideSessionProvider.get());
    DataSourceMoreTvVod_MembersInjector.injectTvGuideSystemSettings(instance, tvGuideSettingsSystemProvider.get());
    DataSourceMoreTvVod_MembersInjector.injectTvGuideUserSettings(instance, tvGuideSettingsUserProvider.get());
    DataSourceMoreTvVod_MembersInjector.injectMainDataSource(instance, dataSourceMoiDomTvProvider.get());
    return instance;
  }

  /**
   * Collects the one required module before construction.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null at once with a NullPointerException, so a null module fails at this call
      // rather than at build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException naming AppModule if appModule was never set. Each build call
      // makes a separate component with its own provider caches.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
