/*
 * Builds the VodDataSourceProvider by handing two VodDataContract instances to the module's
 * vodDataSourceProvider method. The factory holds Providers rather than contracts, so the
 * contracts are fetched only when get runs. The static method lets callers pass contracts directly
 * and still rejects a null result.
 */
package org.garrivel.android.tvlab.app.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;

public final class AppModule_VodDataSourceProviderFactory implements Factory<VodDataSourceProvider> {
  private final AppModule module;

  /**
   * Supplies the first argument of the module call. Both providers have the same type, so swapping
   * them would still compile; their order must match the module method's parameter order.
   */
  private final Provider<VodDataContract> dataSourceMoreTvVodProvider;

  private final Provider<VodDataContract> dataSourceMegogoVodProvider;

  public AppModule_VodDataSourceProviderFactory(
      AppModule module,
      Provider<VodDataContract> dataSourceMoreTvVodProvider,
      Provider<VodDataContract> dataSourceMegogoVodProvider) {
    this.module = module;
    this.dataSourceMoreTvVodProvider = dataSourceMoreTvVodProvider;
    this.dataSourceMegogoVodProvider = dataSourceMegogoVodProvider;
  }

  @Override
  public VodDataSourceProvider get() {
    return vodDataSourceProvider(
        module, dataSourceMoreTvVodProvider.get(), dataSourceMegogoVodProvider.get());
  }

  public static AppModule_VodDataSourceProviderFactory create(
      AppModule module,
      Provider<VodDataContract> dataSourceMoreTvVodProvider,
      Provider<VodDataContract> dataSourceMegogoVodProvider) {
    return new AppModule_VodDataSourceProviderFactory(
        module, dataSourceMoreTvVodProvider, dataSourceMegogoVodProvider);
  }

  public static VodDataSourceProvider vodDataSourceProvider(
      AppModule instance, VodDataContract moreTvVodContract, VodDataContract megogoVodContract) {
    return Preconditions.checkNotNull(
        instance.vodDataSourceProvider(moreTvVodContract, megogoVodContract),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
