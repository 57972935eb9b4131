/*
 * Supplies the application graph's objects to Dagger. The App passed to the constructor serves as
 * the Context, and the one Gson built here is handed to every data source created below.
 * VodDataSourceProvider is assembled from the two Named VOD sources, and the TV guide session is
 * rebuilt from JSON stored in Hawk under "login" when present. All bindings except the menu Intent
 * are Singleton-scoped.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.hawk.Hawk;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import org.garrivel.android.tvlab.appmenu.TelecolaAppMenuActivity;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.data.source.megogo.DataSourceMegogoVod;
import org.garrivel.android.tvlab.data.source.moretv.DataSourceMoreTvVod;
import org.garrivel.android.tvlab.data.source.remote.moidom.DataSourceMoiDomTv;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;

@dagger.Module
public class AppModule {
    private App mApp;

    public AppModule(App app) {
        this.mApp = app;
    }

    @Provides
    @Singleton
    Context context() {
        return mApp;
    }

    @Provides
    @Singleton
    public Gson gson () {
        // Dates are read and written with milliseconds and a numeric zone offset; pretty printing
        // makes serialized JSON multi-line.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .setPrettyPrinting()
                .create();
    }

    @Provides
    @Singleton
    VodDataSourceProvider vodDataSourceProvider(@Named("MoreTV VOD") VodDataContract moreTvVod,
                                                @Named("Megogo VOD") VodDataContract megogoVod) {
        return new VodDataSourceProvider(moreTvVod, megogoVod);
    }

    @Provides
    @Singleton
    TvDataContract dataSourceMoiDomTv(Context context, Gson sharedGson) {
        return new DataSourceMoiDomTv(context, sharedGson);
    }

    @Provides
    @Singleton
    @Named("MoreTV VOD")
    VodDataContract dataSourceMoreTvVod(Context context, Gson sharedGson) {
        return new DataSourceMoreTvVod(context, sharedGson);
    }

    @Provides
    @Singleton
    @Named("Megogo VOD")
    VodDataContract dataSourceMegogoVod(Context context, Gson sharedGson) {
        return new DataSourceMegogoVod(context, sharedGson);
    }

    /**
     * No Singleton scope, so every request builds a new Intent and callers can add extras or flags
     * without affecting one another.
     */
    @Provides
    @Named ("App Menu Intent")
    Intent getAppMenuIntent(Context context) {
        return new Intent(context, TelecolaAppMenuActivity.class);
    }

    @Provides
    @Singleton
    TvGuideContext tvGuideContext(Context context) {
        return new TvGuideContext(context);
    }

    @Provides
    @Singleton
    TvGuide tvGuide() {
        return new TvGuide();
    }

    @Provides
    @Singleton
    TvGuideSession tvGuideSession() {
        TvGuideSession tvGuideSession = null;

        // The cast assumes the value stored under "login" is a String; any other type throws
        // ClassCastException.
        String json = (String) Hawk.get("login");
        if (json != null) {
            tvGuideSession = TvGuideSession.restore(json);
        } else {
            tvGuideSession = new TvGuideSession();
        }

        // Covers restore() returning null, so the method never returns null, which the generated
        // factory's not-null check requires.
        if (tvGuideSession == null) {
            tvGuideSession = new TvGuideSession();
        }

        return tvGuideSession;
    }

    @Provides
    @Singleton
    TvGuideSettingsSystem tvGuideSettingsSystem() {
        return TvGuideSettingsSystem.restore();
    }

    @Provides
    @Singleton
    TvGuideSettingsUser tvGuideSettingsUser() {
        return TvGuideSettingsUser.restore();
    }

}
