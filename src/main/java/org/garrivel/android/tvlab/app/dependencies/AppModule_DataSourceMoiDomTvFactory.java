/*
 * Factory for the TvDataContract binding: get() takes a Context and the shared Gson from their
 * providers and hands them to AppModule.dataSourceMoiDomTv through the static helper, which the
 * component can also call directly with ready values.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.contract.TvDataContract;

public final class AppModule_DataSourceMoiDomTvFactory implements Factory<TvDataContract> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> sharedGsonProvider;

  public AppModule_DataSourceMoiDomTvFactory(
      AppModule module, Provider<Context> contextProvider, Provider<Gson> sharedGsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedGsonProvider = sharedGsonProvider;
  }

  /**
   * Holds no cached result; each call invokes the module method again, so any single-instance
   * behavior comes from the scope around this factory.
   */
  @Override
  public TvDataContract get() {
    return dataSourceMoiDomTv(module, contextProvider.get(), sharedGsonProvider.get());
  }

  public static AppModule_DataSourceMoiDomTvFactory create(
      AppModule module, Provider<Context> contextProvider, Provider<Gson> sharedGsonProvider) {
    return new AppModule_DataSourceMoiDomTvFactory(module, contextProvider, sharedGsonProvider);
  }

  /**
   * A null result from the module fails here with NullPointerException, because the provides
   * method is not marked Nullable.
   */
  public static TvDataContract dataSourceMoiDomTv(
      AppModule instance, Context context, Gson sharedGson) {
    return Preconditions.checkNotNull(
        instance.dataSourceMoiDomTv(context, sharedGson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
