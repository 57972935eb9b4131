/*
 * Wraps the module's tvGuideSettingsUser method as a Factory. Each get call asks the module again,
 * so any caching comes from the caller, such as the component that wraps this factory in
 * DoubleCheck.
 */
package org.garrivel.android.tvlab.app.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;

public final class AppModule_TvGuideSettingsUserFactory
    implements Factory<TvGuideSettingsUser> {
  private final AppModule module;

  public AppModule_TvGuideSettingsUserFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TvGuideSettingsUser get() {
    return tvGuideSettingsUser(module);
  }

  public static AppModule_TvGuideSettingsUserFactory create(AppModule module) {
    return new AppModule_TvGuideSettingsUserFactory(module);
  }

  /**
   * A null from the module becomes a NullPointerException carrying the given message.
   */
  public static TvGuideSettingsUser tvGuideSettingsUser(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.tvGuideSettingsUser(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
