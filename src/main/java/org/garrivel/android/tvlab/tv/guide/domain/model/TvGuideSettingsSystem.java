/*
 * Bundles device-wide guide settings: supported features, language, stream servers, cache size,
 * bitrate, device model and remote control. restore builds the object from storage. Features are
 * read as an Integer code decoded by EnumSetCodec, language and remote control are read directly
 * from Hawk, and the other parts come from their own restore methods. save writes each part back
 * the same way. The bitrate set stays outside the constructor and set(), so it is handled
 * separately in both directions.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.orhanobut.hawk.Hawk;

import java.util.EnumSet;

import org.garrivel.android.tvlab.domain.model.StreamBitrateSet;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.utils.EnumSetCodec;

public class TvGuideSettingsSystem {
    /**
     * The canonical class name plus "$" namespaces this class's Hawk keys.
     */
    private static final String STORAGE_KEY_PREFIX = TvGuideSettingsSystem.class
            .getCanonicalName() + "$";

    private static final String STORAGE_KEY_FEATURES_SET = "STORAGE_KEY_FEATURES_SET";
    /**
     * The string value, not the constant's name, forms the stored key. Editing it makes previously
     * saved language settings unreachable.
     */
    private static final String STORAGE_KEY_LANGUAGE_SETTINGS_SET = "LANGUAGE_SETIINGS_SET";
    private static final String STORAGE_KEY_REMOTE_CONTROL_SET = "REMOTE_CONTROL_SET";

    /**
     * Non-null after set(), which substitutes an empty set. Only the no-argument constructor
     * leaves it null.
     */
    private EnumSet<VideoStreamingService.Feature> supportedFeatures;
    private TvGuideLanguageSettingSet languageSettingsSet;
    private TvGuideStreamServersSet streamServersSet;
    private TvGuideStreamCacheSizeSet streamCacheSizeSet;
    /**
     * Not covered by the constructor or set(). It changes only through setStreamBitrateSet or
     * restore, so set() leaves an existing value in place.
     */
    private StreamBitrateSet streamBitrateSet;
    private TvGuideDeviceModelSetting deviceModelsList;
    private TvGuideRemoteControlSet remoteControlSet;

    /**
     * Leaves every part null, so set() or the setters must fill the parts save dereferences before
     * save is called.
     */
    public TvGuideSettingsSystem() {}

    public TvGuideSettingsSystem(
            EnumSet<VideoStreamingService.Feature> supportedFeatures,
            TvGuideLanguageSettingSet languageSettingsSet,
            TvGuideStreamServersSet streamServersSet,
            TvGuideStreamCacheSizeSet streamCacheSizeSet,
            TvGuideDeviceModelSetting deviceModelsList,
            TvGuideRemoteControlSet remoteControlSet
    ) {
        set(supportedFeatures, languageSettingsSet, streamServersSet,
                streamCacheSizeSet, deviceModelsList, remoteControlSet);
    }

    /**
     * Replaces six parts at once. A null feature set becomes an empty one, while other nulls are
     * stored as given.
     */
    public void set(
            EnumSet<VideoStreamingService.Feature> supportedFeatures,
            TvGuideLanguageSettingSet languageSettingsSet,
            TvGuideStreamServersSet streamServersSet,
            TvGuideStreamCacheSizeSet streamCacheSizeSet,
            TvGuideDeviceModelSetting deviceModelsList,
            TvGuideRemoteControlSet remoteControlSet
    ) {
        this.supportedFeatures = supportedFeatures != null ? supportedFeatures :
                EnumSet.noneOf(VideoStreamingService.Feature.class);
        this.languageSettingsSet = languageSettingsSet;
        this.streamServersSet = streamServersSet;
        this.streamCacheSizeSet = streamCacheSizeSet;
        this.deviceModelsList = deviceModelsList;
        this.remoteControlSet = remoteControlSet;
    }

    public EnumSet<VideoStreamingService.Feature> getSupportedFeatures() {
        return supportedFeatures;
    }

    public TvGuideLanguageSettingSet getLanguageSettingsSet () {
        return languageSettingsSet;
    }

    public TvGuideStreamServersSet getStreamServersSet() {
        return streamServersSet;
    }

    public TvGuideStreamCacheSizeSet getStreamCacheSizeSet() {
        return streamCacheSizeSet;
    }

    public StreamBitrateSet getStreamBitrateSet() {
        return streamBitrateSet;
    }

    public TvGuideDeviceModelSetting getDeviceModelSetting() {
        return deviceModelsList;
    }

    public TvGuideRemoteControlSet getRemoteControlSet() {
        return remoteControlSet;
    }


    public void setLanguageSettingsSet(TvGuideLanguageSettingSet languageSettingsSet) {
        this.languageSettingsSet = languageSettingsSet;
    }

    public void setStreamServersSet(TvGuideStreamServersSet streamServersSet) {
        this.streamServersSet = streamServersSet;
    }

    public void setStreamBitrateSet(StreamBitrateSet streamBitratesSet) {
        this.streamBitrateSet = streamBitratesSet;
    }

    public void setDeviceModelsList(TvGuideDeviceModelSetting deviceModelsList) {
        this.deviceModelsList = deviceModelsList;
    }

    public void setRemoteControlSet(TvGuideRemoteControlSet remoteControlSet) {
        this.remoteControlSet = remoteControlSet;
    }

    /**
     * A missing feature code yields an empty set. Language and remote control come straight from
     * Hawk and may be null when never saved.
     */
    public static TvGuideSettingsSystem restore() {
        Integer featuresCode = (Integer) Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_FEATURES_SET);
        EnumSet<VideoStreamingService.Feature> features = featuresCode != null ?
                EnumSetCodec.decode(featuresCode, VideoStreamingService.Feature.class) :
                EnumSet.noneOf(VideoStreamingService.Feature.class);

        TvGuideSettingsSystem settingsSet = new TvGuideSettingsSystem(
                features,
                Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_LANGUAGE_SETTINGS_SET),
                TvGuideStreamServersSet.restore(),
                TvGuideStreamCacheSizeSet.restore(),
                TvGuideDeviceModelSetting.restore(),
                Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_REMOTE_CONTROL_SET)
        );

        // Assigned after construction because no constructor takes the bitrate set.
        settingsSet.streamBitrateSet = StreamBitrateSet.restore();

        return settingsSet;
    }

    public void save() {
        // Features are stored as an Integer code, matching the Integer cast in restore.
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_FEATURES_SET,
                EnumSetCodec.encode(supportedFeatures));
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_LANGUAGE_SETTINGS_SET, languageSettingsSet);
        // streamServersSet, streamCacheSizeSet and deviceModelsList must be non-null here. Only
        // the bitrate set is checked before saving.
        streamServersSet.save();
        streamCacheSizeSet.save();
        if (streamBitrateSet != null) streamBitrateSet.save();
        deviceModelsList.save();
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_REMOTE_CONTROL_SET, remoteControlSet);
    }
}
