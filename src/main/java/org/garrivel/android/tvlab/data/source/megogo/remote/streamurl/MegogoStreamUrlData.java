/*
 * Holds one parsed stream-link response as a Gson data object. Each field is filled from the JSON
 * key named in its @SerializedName annotation, and keys missing from the JSON leave Java defaults
 * (false, 0 or null). Getters hand back the stored values and list references unchanged, with no
 * copying or validation. getRestrictionsReport is the only method that computes anything: it folds
 * the restrictions list into one readable string.
 */
package org.garrivel.android.tvlab.data.source.megogo.remote.streamurl;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MegogoStreamUrlData {

    @SerializedName("is_favorite")
    private boolean isFavorite;

    @SerializedName("show_best_quality_link")
    private boolean showBestQualityLink;

    @SerializedName("is_tv")
    private boolean isTv;

    @SerializedName("title")
    private String title;

    @SerializedName("is_hierarchy")
    private boolean isHierarchy;

    @SerializedName("is_hdr")
    private boolean isHdr;

    @SerializedName("wvls")
    private String wvls;

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("stream_type")
    private String streamType;

    @SerializedName("parental_control_required")
    private boolean parentalControlRequired;

    @SerializedName("audio_tracks")
    private List<MegogoStreamUrlAudioTracksItem> audioTracks;

    @SerializedName("subtitles")
    private List<MegogoStreamUrlSubtitlesItem> subtitles;

    @SerializedName("bitrates")
    private List<MegogoStreamUrlBitratesItem> bitrates;

    @SerializedName("is_embed")
    private boolean isEmbed;

    @SerializedName("is_wvdrm")
    private boolean isWvdrm;

    @SerializedName("advert_url")
    private String advertUrl;

    @SerializedName("watermark")
    private String watermark;

    @SerializedName("src")
    private String src;

    @SerializedName("is_autoplay")
    private boolean isAutoplay;

    @SerializedName("start_session_url")
    private String startSessionUrl;

    @SerializedName("watermark_clickable_enabled")
    private boolean watermarkClickableEnabled;

    @SerializedName("share_link")
    private String shareLink;

    @SerializedName("is_uhd")
    private boolean isUhd;

    /**
     * Stays 0 when the key is missing, so a missing value cannot be told apart from an explicit
     * zero start time.
     */
    @SerializedName("play_start_time")
    private int playStartTime;

    @SerializedName("drm_type")
    private String drmType;

    @SerializedName("is_live")
    private boolean isLive;

    @SerializedName("preview_images")
    private MegogoStreamUrlPreviewImages previewImages;

    @SerializedName("is_3d")
    private boolean is3d;

    @SerializedName("allow_external_streaming")
    private boolean allowExternalStreaming;

    /**
     * Left at 0 if the response carries no video_id.
     */
    @SerializedName("video_id")
    private int videoId;

    /**
     * May be null when the key is absent; getRestrictionsReport checks for that before iterating.
     */
    @SerializedName("restrictions")
    private List<MegogoStreamUrlRestriction> restrictions;


    public String getAdvertUrl() {
        return advertUrl;
    }

    public boolean isIsFavorite() {
        return isFavorite;
    }

    public boolean isShowBestQualityLink() {
        return showBestQualityLink;
    }

    public boolean isIsTv() {
        return isTv;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIsHierarchy() {
        return isHierarchy;
    }

    public boolean isIsHdr() {
        return isHdr;
    }

    public String getWvls() {
        return wvls;
    }

    public String getContentType() {
        return contentType;
    }

    public String getStreamType() {
        return streamType;
    }

    public boolean isParentalControlRequired() {
        return parentalControlRequired;
    }

    /**
     * Returns the list Gson built, or null when audio_tracks was missing; the subtitles and
     * bitrates getters below behave the same way.
     */
    public List<MegogoStreamUrlAudioTracksItem> getAudioTracks() {
        return audioTracks;
    }

    public List<MegogoStreamUrlSubtitlesItem> getSubtitles() {
        return subtitles;
    }

    public List<MegogoStreamUrlBitratesItem> getBitrates() {
        return bitrates;
    }

    public boolean isIsEmbed() {
        return isEmbed;
    }

    public boolean isIsWvdrm() {
        return isWvdrm;
    }

    public String getWatermark() {
        return watermark;
    }

    public String getSrc() {
        return src;
    }

    public boolean isIsAutoplay() {
        return isAutoplay;
    }

    public String getStartSessionUrl() {
        return startSessionUrl;
    }

    public boolean isWatermarkClickableEnabled() {
        return watermarkClickableEnabled;
    }

    public String getShareLink() {
        return shareLink;
    }

    public boolean isIsUhd() {
        return isUhd;
    }

    public int getPlayStartTime() {
        return playStartTime;
    }

    public String getDrmType() {
        return drmType;
    }

    public boolean isIsLive() {
        return isLive;
    }

    /**
     * Null when preview_images is absent from the response.
     */
    public MegogoStreamUrlPreviewImages getPreviewImages() {
        return previewImages;
    }

    public boolean isIs3d() {
        return is3d;
    }

    public boolean isAllowExternalStreaming() {
        return allowExternalStreaming;
    }

    public int getVideoId() {
        return videoId;
    }

    public List<MegogoStreamUrlRestriction> getRestrictions() {
        return restrictions;
    }

    /**
     * Returns null for a null or empty list. Otherwise each restriction becomes "message (code)"
     * and the entries are joined by a comma and a space. For example, messages A and B with codes
     * 1 and 2 give "A (1), B (2)". StringBuilder appends a null message as the literal text null.
     */
    public String getRestrictionsReport() {
        String restrictionsReport = null;

        if (restrictions != null && restrictions.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (MegogoStreamUrlRestriction restriction : this.restrictions) {
                sb.append(restriction.getMessage())
                        .append(" (")
                        .append(restriction.getCode())
                        .append("), ");
            }
            // Strips the trailing ", " left by the last loop pass. The size check above guarantees
            // that at least one entry was appended, so the builder is always long enough for this
            // delete.
            sb.delete(sb.length() - 2, sb.length());
            restrictionsReport = sb.toString();
        }

        return restrictionsReport;
    }
}
