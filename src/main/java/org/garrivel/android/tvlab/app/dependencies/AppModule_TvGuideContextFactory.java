/*
 * Factory for the TvGuideContext binding: get() takes a Context from its provider and passes it to
 * AppModule.tvGuideContext through the static helper, which the component can also call directly.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public final class AppModule_TvGuideContextFactory implements Factory<TvGuideContext> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_TvGuideContextFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Stores no result; each call constructs through the module again, so a single shared instance
   * depends on the Singleton scope applied around this factory.
   */
  @Override
  public TvGuideContext get() {
    return tvGuideContext(module, contextProvider.get());
  }

  public static AppModule_TvGuideContextFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_TvGuideContextFactory(module, contextProvider);
  }

  public static TvGuideContext tvGuideContext(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.tvGuideContext(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
