/*
 * Adapts the module's tvGuideSettingsSystem method to Dagger's Factory interface, so a component
 * can request the value through a Provider. Both get and the static method delegate to the module
 * and reject a null result.
 */
package org.garrivel.android.tvlab.app.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;

public final class AppModule_TvGuideSettingsSystemFactory
    implements Factory<TvGuideSettingsSystem> {
  private final AppModule module;

  public AppModule_TvGuideSettingsSystemFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TvGuideSettingsSystem get() {
    return tvGuideSettingsSystem(module);
  }

  public static AppModule_TvGuideSettingsSystemFactory create(AppModule module) {
    return new AppModule_TvGuideSettingsSystemFactory(module);
  }

  /**
   * If the module returns null, this throws a NullPointerException carrying the given message.
   */
  public static TvGuideSettingsSystem tvGuideSettingsSystem(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.tvGuideSettingsSystem(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
