/*
 * Factory for the TvGuideSession binding. get() calls AppModule.tvGuideSession, which reads stored
 * login JSON, so each call repeats that read unless a scope caches the result. A null return is
 * rejected with NullPointerException.
 */
package org.garrivel.android.tvlab.app.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;

public final class AppModule_TvGuideSessionFactory implements Factory<TvGuideSession> {
  private final AppModule module;

  public AppModule_TvGuideSessionFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TvGuideSession get() {
    return tvGuideSession(module);
  }

  public static AppModule_TvGuideSessionFactory create(AppModule module) {
    return new AppModule_TvGuideSessionFactory(module);
  }

  public static TvGuideSession tvGuideSession(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.tvGuideSession(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
