/*
 * Factory for the "App Menu Intent" binding: get() takes a Context from its provider and calls
 * AppModule.getAppMenuIntent through the static helper. The module method is unscoped, so each
 * get() yields a new Intent.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;
import android.content.Intent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_GetAppMenuIntentFactory implements Factory<Intent> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_GetAppMenuIntentFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Intent get() {
    return getAppMenuIntent(module, contextProvider.get());
  }

  public static AppModule_GetAppMenuIntentFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_GetAppMenuIntentFactory(module, contextProvider);
  }

  /**
   * Fails with NullPointerException if the module returns null, as the provides method is not
   * marked Nullable.
   */
  public static Intent getAppMenuIntent(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.getAppMenuIntent(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
