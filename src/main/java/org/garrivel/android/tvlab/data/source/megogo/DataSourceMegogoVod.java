package org.garrivel.android.tvlab.data.source.megogo;

import android.content.Context;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.source.remote.moidom.DataSourceMoiDomVod;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideSection;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The extra VOD catalogue (data context 1). Its videos are served by the TV middleware, so all the
 * VOD calls are those of {@link DataSourceMoiDomVod}; this class adds the members injected by the
 * app component and the catalogue statistics.
 */
public class DataSourceMegogoVod extends DataSourceMoiDomVod {

    @Inject
    protected TvGuideSettingsSystem tvGuideSystemSettings;
    @Inject
    protected TvGuideSettingsUser tvGuideUserSettings;
    @Inject
    protected TvDataContract mainDataSource;

    public DataSourceMegogoVod(Context context, Gson gson) {
        super(context, gson);
        App.getComponent().inject(this);
    }

    /**
     * Statistics of the VOD catalogue: the total of videos and the number of videos per category.
     */
    public static class VodDirectoryStats {
        public int totalVideos;
        public Map<String, Integer> videosPerCategory = new LinkedHashMap<>();
    }

    /**
     * Computes the statistics from the VOD directory. Units with negative ids ("best", "last")
     * list videos of the other categories again, so they are not counted.
     */
    public Subscription getVodDirectoryStats(Action1<VodDirectoryStats> onSuccess, Action1<Throwable> onError) {
        return getVodDirectory(directory -> {
            VodDirectoryStats stats = new VodDirectoryStats();
            for (VodGuideSection section : directory.getSections())
                for (VodGuideUnit unit : section.getUnits()) {
                    if (unit.getId() < 0 || unit.getTotal() == null)
                        continue;
                    stats.totalVideos += unit.getTotal();
                    stats.videosPerCategory.put(unit.getTitle(), unit.getTotal());
                }
            onSuccess.call(stats);
        }, onError);
    }
}
