/*
 * Fills three fields of an AppMenuLeanbackFragment for Dagger's MembersInjector: the guide
 * context, the main TV data source and the VOD data source provider. The constructor only stores
 * the providers. Each injectMembers call then takes one value from each provider, in that order,
 * and hands it to a static inject method that assigns the matching fragment field. Those static
 * methods can also be called alone to set a single field.
 */
package org.garrivel.android.tvlab.appmenuleanback;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public final class AppMenuLeanbackFragment_MembersInjector implements MembersInjector<AppMenuLeanbackFragment> {
  private final Provider<TvGuideContext> guideContextProvider;

  private final Provider<TvDataContract> mainDataSourceProvider;

  private final Provider<VodDataSourceProvider> vodDataSourceProviderProvider;

  /**
   * No provider is asked for a value here, so nothing is resolved before injectMembers runs.
   */
  public AppMenuLeanbackFragment_MembersInjector(Provider<TvGuideContext> guideContextProvider,
      Provider<TvDataContract> mainDataSourceProvider,
      Provider<VodDataSourceProvider> vodDataSourceProviderProvider) {
    this.guideContextProvider = guideContextProvider;
    this.mainDataSourceProvider = mainDataSourceProvider;
    this.vodDataSourceProviderProvider = vodDataSourceProviderProvider;
  }

  public static MembersInjector<AppMenuLeanbackFragment> create(Provider<TvGuideContext> guideContextProvider,
      Provider<TvDataContract> mainDataSourceProvider,
      Provider<VodDataSourceProvider> vodDataSourceProviderProvider) {
    return new AppMenuLeanbackFragment_MembersInjector(guideContextProvider, mainDataSourceProvider, vodDataSourceProviderProvider);
  }

  @Override
  public void injectMembers(AppMenuLeanbackFragment instance) {
    // Each call asks the providers again, so whether fragments share one instance depends on how
    // each provider is scoped.
    injectGuideContext(instance, guideContextProvider.get());
    injectMainDataSource(instance, mainDataSourceProvider.get());
    injectVodDataSourceProvider(instance, vodDataSourceProviderProvider.get());
  }

  public static void injectGuideContext(AppMenuLeanbackFragment instance, TvGuideContext guideContext) {
    // This is a direct field write, so the fragment's field must stay non-private and the fragment
    // must stay in this package.
    instance.guideContext = guideContext;
  }

  public static void injectMainDataSource(AppMenuLeanbackFragment instance, TvDataContract mainDataSource) {
    instance.mainDataSource = mainDataSource;
  }

  public static void injectVodDataSourceProvider(AppMenuLeanbackFragment instance, VodDataSourceProvider vodDataSourceProvider) {
    instance.vodDataSourceProvider = vodDataSourceProvider;
  }
}
