/*
 * Copies values from three Providers into the @Inject fields of DataSourceMegogoVod. The factory
 * method and the constructor only store the providers, and nothing is fetched until injectMembers
 * runs. It calls get() on each provider and hands the value to a static helper that assigns the
 * field directly. The fields are protected in a class of this same package, which is what lets
 * these helpers write them.
 */
package org.garrivel.android.tvlab.data.source.megogo;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;

public final class DataSourceMegogoVod_MembersInjector implements MembersInjector<DataSourceMegogoVod> {
  private final Provider<TvGuideSettingsSystem> tvGuideSystemSettingsProvider;

  private final Provider<TvGuideSettingsUser> tvGuideUserSettingsProvider;

  private final Provider<TvDataContract> mainDataSourceProvider;

  public DataSourceMegogoVod_MembersInjector(Provider<TvGuideSettingsSystem> tvGuideSystemSettingsProvider,
      Provider<TvGuideSettingsUser> tvGuideUserSettingsProvider,
      Provider<TvDataContract> mainDataSourceProvider) {
    this.tvGuideSystemSettingsProvider = tvGuideSystemSettingsProvider;
    this.tvGuideUserSettingsProvider = tvGuideUserSettingsProvider;
    this.mainDataSourceProvider = mainDataSourceProvider;
  }

  public static MembersInjector<DataSourceMegogoVod> create(Provider<TvGuideSettingsSystem> tvGuideSystemSettingsProvider,
      Provider<TvGuideSettingsUser> tvGuideUserSettingsProvider,
      Provider<TvDataContract> mainDataSourceProvider) {
    return new DataSourceMegogoVod_MembersInjector(tvGuideSystemSettingsProvider, tvGuideUserSettingsProvider, mainDataSourceProvider);
  }

  @Override
  public void injectMembers(DataSourceMegogoVod instance) {
    // System settings, user settings and main data source are fetched and set in this order, and
    // each call to injectMembers asks every provider again.
    injectTvGuideSystemSettings(instance, tvGuideSystemSettingsProvider.get());
    injectTvGuideUserSettings(instance, tvGuideUserSettingsProvider.get());
    injectMainDataSource(instance, mainDataSourceProvider.get());
  }

  /**
   * The static helpers set one field on an existing instance without building an injector or
   * touching the other providers.
   */
  public static void injectTvGuideSystemSettings(DataSourceMegogoVod instance, TvGuideSettingsSystem tvGuideSystemSettings) {
    instance.tvGuideSystemSettings = tvGuideSystemSettings;
  }

  public static void injectTvGuideUserSettings(DataSourceMegogoVod instance, TvGuideSettingsUser tvGuideUserSettings) {
    instance.tvGuideUserSettings = tvGuideUserSettings;
  }

  public static void injectMainDataSource(DataSourceMegogoVod instance, TvDataContract mainDataSource) {
    instance.mainDataSource = mainDataSource;
  }
}
