/*
 * Declares the application-wide Dagger graph built from AppModule. The inject methods perform
 * member injection on the listed activity, fragment and VOD data source classes, while the getters
 * hand out the module's bindings directly. The Singleton scope here matches the Singleton provides
 * methods in AppModule, so those bindings are created once per component and shared.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Named;
import javax.inject.Singleton;

import org.garrivel.android.tvlab.appmenu.AppMenuActivity;
import org.garrivel.android.tvlab.appmenu.TelecolaAppMenuActivity;
import org.garrivel.android.tvlab.appmenuleanback.AppMenuLeanbackFragment;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.data.source.megogo.DataSourceMegogoVod;
import org.garrivel.android.tvlab.data.source.moretv.DataSourceMoreTvVod;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;

@Singleton
@Component(modules={AppModule.class})
public interface AppComponent {
    void inject(AppMenuActivity appMenuActivity);
    void inject(AppMenuLeanbackFragment appMenuLeanbackFragment);

    void inject(TelecolaAppMenuActivity appMenuActivity);

    void inject(DataSourceMoreTvVod vod);
    void inject(DataSourceMegogoVod vod);

    Context getContext();
    Gson getGson();

    VodDataSourceProvider getDataSourceProviderVod();
    TvDataContract getTvDataSource();

    // These qualifier strings must match the ones on AppModule's provides methods exactly, because
    // both getters return VodDataContract and Dagger tells them apart only by qualifier.
    @Named("MoreTV VOD")
    VodDataContract getDataSourceMoreTvVod();
    @Named("Megogo VOD")
    VodDataContract getDataSourceMegogoVod();

    // Unscoped in AppModule, so each call returns a newly built Intent.
    @Named ("App Menu Intent")
    Intent getAppMenuIntent();

    TvGuideContext getTvGuideContext();
    TvGuide tvGuide();
    TvGuideSession tvGuideSession();
    TvGuideSettingsSystem tvGuideSettingsSystem();
    TvGuideSettingsUser tvGuideSettingsUser();
}
