/*
 * Factory for the TvGuide binding; it needs only the module, and get() calls AppModule.tvGuide,
 * turning a null result into a NullPointerException.
 */
package org.garrivel.android.tvlab.app.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;

public final class AppModule_TvGuideFactory implements Factory<TvGuide> {
  private final AppModule module;

  public AppModule_TvGuideFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TvGuide get() {
    return tvGuide(module);
  }

  public static AppModule_TvGuideFactory create(AppModule module) {
    return new AppModule_TvGuideFactory(module);
  }

  public static TvGuide tvGuide(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.tvGuide(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
