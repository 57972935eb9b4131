/*
 * Fills four fields of DataSourceMoreTvVod from Providers: the main data source, the system and
 * user settings, and the session. Building the injector through create or the constructor only
 * keeps the providers. injectMembers then reads each one with get() and passes the result to a
 * static helper that writes the field. Because the helpers assign the fields directly,
 * DataSourceMoreTvVod has to keep them non-private and in this package.
 */
package org.garrivel.android.tvlab.data.source.moretv;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;

public final class DataSourceMoreTvVod_MembersInjector implements MembersInjector<DataSourceMoreTvVod> {
  private final Provider<TvDataContract> mainDataSourceProvider;

  private final Provider<TvGuideSettingsSystem> tvGuideSystemSettingsProvider;

  private final Provider<TvGuideSettingsUser> tvGuideUserSettingsProvider;

  /**
   * This session provider is the one this injector has beyond the Megogo injector's three, and its
   * value lands in tvSession.
   */
  private final Provider<TvGuideSession> tvSessionProvider;

  public DataSourceMoreTvVod_MembersInjector(Provider<TvDataContract> mainDataSourceProvider,
      Provider<TvGuideSettingsSystem> tvGuideSystemSettingsProvider,
      Provider<TvGuideSettingsUser> tvGuideUserSettingsProvider,
      Provider<TvGuideSession> tvSessionProvider) {
    this.mainDataSourceProvider = mainDataSourceProvider;
    this.tvGuideSystemSettingsProvider = tvGuideSystemSettingsProvider;
    this.tvGuideUserSettingsProvider = tvGuideUserSettingsProvider;
    this.tvSessionProvider = tvSessionProvider;
  }

  public static MembersInjector<DataSourceMoreTvVod> create(Provider<TvDataContract> mainDataSourceProvider,
      Provider<TvGuideSettingsSystem> tvGuideSystemSettingsProvider,
      Provider<TvGuideSettingsUser> tvGuideUserSettingsProvider,
      Provider<TvGuideSession> tvSessionProvider) {
    return new DataSourceMoreTvVod_MembersInjector(mainDataSourceProvider, tvGuideSystemSettingsProvider, tvGuideUserSettingsProvider, tvSessionProvider);
  }

  @Override
  public void injectMembers(DataSourceMoreTvVod instance) {
    // Fields are set in provider order, main data source first and session last, so a provider
    // whose get() throws leaves the fields after it unset.
    injectMainDataSource(instance, mainDataSourceProvider.get());
    injectTvGuideSystemSettings(instance, tvGuideSystemSettingsProvider.get());
    injectTvGuideUserSettings(instance, tvGuideUserSettingsProvider.get());
    injectTvSession(instance, tvSessionProvider.get());
  }

  public static void injectMainDataSource(DataSourceMoreTvVod instance, TvDataContract mainDataSource) {
    instance.mainDataSource = mainDataSource;
  }

  public static void injectTvGuideSystemSettings(DataSourceMoreTvVod instance, TvGuideSettingsSystem tvGuideSystemSettings) {
    instance.tvGuideSystemSettings = tvGuideSystemSettings;
  }

  public static void injectTvGuideUserSettings(DataSourceMoreTvVod instance, TvGuideSettingsUser tvGuideUserSettings) {
    instance.tvGuideUserSettings = tvGuideUserSettings;
  }

  /**
   * Like the other helpers, this can be called on its own to set only the session field.
   */
  public static void injectTvSession(DataSourceMoreTvVod instance, TvGuideSession tvSession) {
    instance.tvSession = tvSession;
  }
}
