/*
 * Dagger members injector for AppMenuActivity. It keeps one provider for each @Inject field.
 * injectMembers takes a value from each provider and assigns it directly to the field, so these
 * fields must stay at least package-visible for the assignments to compile.
 */
package org.garrivel.android.tvlab.appmenu;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public final class AppMenuActivity_MembersInjector implements MembersInjector<AppMenuActivity> {
  /**
   * Providers are called on every injectMembers, not once in the constructor, so whether instances
   * are shared depends on each provider's scope.
   */
  private final Provider<TvGuideContext> mGuideContextProvider;

  private final Provider<TvDataContract> mMainDataSourceProvider;

  private final Provider<VodDataSourceProvider> vodDataSourceProviderProvider;

  public AppMenuActivity_MembersInjector(Provider<TvGuideContext> mGuideContextProvider,
      Provider<TvDataContract> mMainDataSourceProvider,
      Provider<VodDataSourceProvider> vodDataSourceProviderProvider) {
    this.mGuideContextProvider = mGuideContextProvider;
    this.mMainDataSourceProvider = mMainDataSourceProvider;
    this.vodDataSourceProviderProvider = vodDataSourceProviderProvider;
  }

  /**
   * Only forwards the three providers to the constructor.
   */
  public static MembersInjector<AppMenuActivity> create(Provider<TvGuideContext> mGuideContextProvider,
      Provider<TvDataContract> mMainDataSourceProvider,
      Provider<VodDataSourceProvider> vodDataSourceProviderProvider) {
    return new AppMenuActivity_MembersInjector(mGuideContextProvider, mMainDataSourceProvider, vodDataSourceProviderProvider);
  }

  @Override
  public void injectMembers(AppMenuActivity instance) {
    // Order: guide context, then main data source, then VOD source provider. Each comes from a
    // fresh get() on its provider.
    injectMGuideContext(instance, mGuideContextProvider.get());
    injectMMainDataSource(instance, mMainDataSourceProvider.get());
    injectVodDataSourceProvider(instance, vodDataSourceProviderProvider.get());
  }

  /**
   * The static inject methods each set one field and need no injector instance.
   */
  public static void injectMGuideContext(AppMenuActivity instance, TvGuideContext mGuideContext) {
    instance.mGuideContext = mGuideContext;
  }

  public static void injectMMainDataSource(AppMenuActivity instance, TvDataContract mMainDataSource) {
    instance.mMainDataSource = mMainDataSource;
  }

  public static void injectVodDataSourceProvider(AppMenuActivity instance, VodDataSourceProvider vodDataSourceProvider) {
    instance.vodDataSourceProvider = vodDataSourceProvider;
  }
}
