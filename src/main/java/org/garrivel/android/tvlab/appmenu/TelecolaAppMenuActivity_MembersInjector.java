/*
 * Dagger members injector for TelecolaAppMenuActivity. It holds one provider for each of the three
 * fields this class declares and assigns a fresh value from each in injectMembers. The
 * superclass's same-named fields are filled by AppMenuActivity's own injector, not here.
 */
package org.garrivel.android.tvlab.appmenu;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public final class TelecolaAppMenuActivity_MembersInjector implements MembersInjector<TelecolaAppMenuActivity> {
  /**
   * Each provider is asked on every injectMembers, so whether instances are shared depends on its
   * scope.
   */
  private final Provider<TvGuideContext> guideContextProvider;

  private final Provider<TvDataContract> mainDataSourceProvider;

  private final Provider<VodDataSourceProvider> vodDataSourceProviderProvider;

  public TelecolaAppMenuActivity_MembersInjector(Provider<TvGuideContext> guideContextProvider,
      Provider<TvDataContract> mainDataSourceProvider,
      Provider<VodDataSourceProvider> vodDataSourceProviderProvider) {
    this.guideContextProvider = guideContextProvider;
    this.mainDataSourceProvider = mainDataSourceProvider;
    this.vodDataSourceProviderProvider = vodDataSourceProviderProvider;
  }

  /**
   * Only forwards the three providers to the constructor.
   */
  public static MembersInjector<TelecolaAppMenuActivity> create(Provider<TvGuideContext> guideContextProvider,
      Provider<TvDataContract> mainDataSourceProvider,
      Provider<VodDataSourceProvider> vodDataSourceProviderProvider) {
    return new TelecolaAppMenuActivity_MembersInjector(guideContextProvider, mainDataSourceProvider, vodDataSourceProviderProvider);
  }

  @Override
  public void injectMembers(TelecolaAppMenuActivity instance) {
    // Order: guide context, then main data source, then VOD source provider.
    injectGuideContext(instance, guideContextProvider.get());
    injectMainDataSource(instance, mainDataSourceProvider.get());
    injectVodDataSourceProvider(instance, vodDataSourceProviderProvider.get());
  }

  public static void injectGuideContext(TelecolaAppMenuActivity instance, TvGuideContext guideContext) {
    instance.guideContext = guideContext;
  }

  public static void injectMainDataSource(TelecolaAppMenuActivity instance, TvDataContract mainDataSource) {
    instance.mainDataSource = mainDataSource;
  }

  /**
   * instance.vodDataSourceProvider resolves to the field declared in TelecolaAppMenuActivity,
   * which hides the superclass field of the same name.
   */
  public static void injectVodDataSourceProvider(TelecolaAppMenuActivity instance, VodDataSourceProvider vodDataSourceProvider) {
    instance.vodDataSourceProvider = vodDataSourceProvider;
  }
}
