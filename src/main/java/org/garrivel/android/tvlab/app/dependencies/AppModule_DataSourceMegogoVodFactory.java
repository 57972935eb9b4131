/*
 * Factory Dagger uses for the Megogo VOD binding: get() takes a Context and the shared Gson from
 * their providers and passes them to AppModule.dataSourceMegogoVod through the static helper.
 * create() is how the component builds the factory.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.contract.VodDataContract;

public final class AppModule_DataSourceMegogoVodFactory implements Factory<VodDataContract> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> sharedGsonProvider;

  public AppModule_DataSourceMegogoVodFactory(
      AppModule module, Provider<Context> contextProvider, Provider<Gson> sharedGsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedGsonProvider = sharedGsonProvider;
  }

  /**
   * Keeps nothing between calls; each get() calls the module method again, so sharing one instance
   * depends on the scope applied where this factory is used.
   */
  @Override
  public VodDataContract get() {
    return dataSourceMegogoVod(module, contextProvider.get(), sharedGsonProvider.get());
  }

  public static AppModule_DataSourceMegogoVodFactory create(
      AppModule module, Provider<Context> contextProvider, Provider<Gson> sharedGsonProvider) {
    return new AppModule_DataSourceMegogoVodFactory(
        module, contextProvider, sharedGsonProvider);
  }

  /**
   * Throws NullPointerException with this message if the module returns null, since the provides
   * method is not marked Nullable.
   */
  public static VodDataContract dataSourceMegogoVod(
      AppModule instance, Context context, Gson sharedGson) {
    return Preconditions.checkNotNull(
        instance.dataSourceMegogoVod(context, sharedGson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
