package org.garrivel.android.tvlab.data.repository;

import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;

/**
 * Holds the two VOD data sources and the active one: data context 0 is the main VOD source,
 * 1 the extra VOD source. The main one is active at start.
 */
public class VodDataSourceProvider {

    private final VodDataContract[] dataSources;
    private int dataContextOrdinal = 0;

    public VodDataSourceProvider(VodDataContract mainVodDataSource, VodDataContract extraVodDataSource) {
        this.dataSources = new VodDataContract[]{mainVodDataSource, extraVodDataSource};
    }

    public VodDataContract getDataSource() {
        return dataSources[dataContextOrdinal];
    }

    public int getDataContextOrdinal() {
        return dataContextOrdinal;
    }

    /**
     * Makes the source of the given data context the active one. The VOD guide's place is saved
     * for the former context and restored for the new one.
     *
     * @return true when the active data context changed
     */
    public boolean switchDataContext(int dataContextOrdinal) {
        if (this.dataContextOrdinal == dataContextOrdinal)
            return false;
        VodGuideContext.saveAll();
        this.dataContextOrdinal = dataContextOrdinal;
        VodGuideContext.restoreVodGuideContext();
        return true;
    }
}
