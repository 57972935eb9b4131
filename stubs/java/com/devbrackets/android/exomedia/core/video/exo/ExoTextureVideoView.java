/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.core.video.exo.ExoTextureVideoView,
 * the ExoPlayer-backed VideoViewApi. It renders nothing but keeps a player's state: the media is
 * opened over HTTP (through ExoMedia's data-source provider) on a background thread and counts as
 * prepared once it has been read; HLS playlists are parsed with ExoPlayer's HlsPlaylistParser for
 * the duration (VOD playlists) and the tracks (audio renditions, video variants). The position moves
 * with the clock while playing and stops at the end of the media. Events go to the ListenerMux on
 * the main looper.
 */
package com.devbrackets.android.exomedia.core.video.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.api.VideoViewApi;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library's TextureView-based player, this stub extends a plain View and decodes and
 * draws nothing, so playback is simulated by a clock. While the media is prepared, playing and not
 * ended, the position is the stored position plus the realtime elapsed since clockAnchor, capped
 * at the duration, and an end callback is posted for the time that remains. Every load and every
 * posted event carries loadGeneration, so stopPlayback or a new URI drops late results. Media of
 * unknown duration (0) never ends by itself.
 */
public class ExoTextureVideoView extends View implements VideoViewApi {
    private static final String TAG = "ExoTextureVideoView";
    private static final String USER_AGENT = "ExoMedia 4 / Android " + Build.VERSION.RELEASE + " / " + Build.MODEL;
    private static final String PLAYLIST_HEADER = "#EXTM3U";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable endRunnable = this::onEndReached;

    @Nullable
    private ListenerMux listenerMux;
    @Nullable
    private Uri uri;
    @Nullable
    private MediaDrmCallback drmCallback;
    @NonNull
    private ScaleType scaleType = ScaleType.NONE;
    private boolean measureBasedOnAspectRatio;

    /** Bumped on every new media or stop, so results of older loads are dropped. */
    private int loadGeneration;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean ended;
    /** Media position at clockAnchor. */
    private long position;
    private long clockAnchor;
    /** 0 while unknown. */
    private long duration;
    @Nullable
    private Map<ExoMedia.RendererType, TrackGroupArray> tracks;
    private final Map<ExoMedia.RendererType, Integer> selectedGroups = new EnumMap<>(ExoMedia.RendererType.class);

    public ExoTextureVideoView(Context context) {
        super(context);
    }

    public ExoTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoUri(@Nullable Uri uri) {
        stopPlayback();
        this.uri = uri;
        position = 0;
        duration = 0;
        if (uri == null) {
            return;
        }
        final int generation = loadGeneration;
        final Context context = getContext().getApplicationContext();
        Thread loader = new Thread(() -> load(context, uri, generation), TAG);
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void setDrmCallback(@Nullable MediaDrmCallback drmCallback) {
        // The callback is only stored and never read in this stub, whereas the library hands it to
        // ExoPlayer for DRM sessions.
        this.drmCallback = drmCallback;
    }

    @Override
    public void start() {
        freezeClock();
        playWhenReady = true;
        restartClock();
        if (prepared && listenerMux != null) {
            listenerMux.onPlaybackStarted();
        }
    }

    @Override
    public void pause() {
        freezeClock();
        playWhenReady = false;
        restartClock();
    }

    @Override
    public void stopPlayback() {
        freezeClock();
        loadGeneration++;
        mainHandler.removeCallbacks(endRunnable);
        boolean wasActive = prepared || uri != null;
        prepared = false;
        playWhenReady = false;
        ended = false;
        tracks = null;
        selectedGroups.clear();
        if (wasActive && listenerMux != null) {
            listenerMux.onPlaybackCleared();
        }
    }

    @Override
    public void release() {
        stopPlayback();
        uri = null;
    }

    @Override
    public void seekTo(long milliseconds) {
        freezeClock();
        // The seek completes at once here: onSeekComplete is posted straight away with no
        // rebuffering, whereas the library reports it only when ExoPlayer has finished seeking.
        position = Math.max(0, duration > 0 ? Math.min(milliseconds, duration) : milliseconds);
        ended = false;
        restartClock();
        final int generation = loadGeneration;
        mainHandler.post(() -> {
            if (generation == loadGeneration && listenerMux != null) {
                listenerMux.onSeekComplete();
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && !ended;
    }

    @Override
    public long getCurrentPosition() {
        if (!isClockRunning()) {
            return position;
        }
        long current = position + SystemClock.elapsedRealtime() - clockAnchor;
        return duration > 0 ? Math.min(current, duration) : current;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean trackSelectionAvailable() {
        return tracks != null;
    }

    @Nullable
    @Override
    public Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks() {
        return tracks;
    }

    @Override
    public void setTrack(ExoMedia.RendererType type, int groupIndex, int trackIndex) {
        TrackGroupArray groups = tracks != null ? tracks.get(type) : null;
        if (groups == null || groupIndex < 0 || groupIndex >= groups.length) {
            return;
        }
        // Only the group index is recorded and trackIndex is ignored, so playback does not change;
        // the library instead overrides ExoPlayer's track selection for that renderer.
        selectedGroups.put(type, groupIndex);
        Log.d(TAG, "selected " + type + " track " + groups.get(groupIndex).getFormat(0).id);
    }

    @Override
    public void setScaleType(@NonNull ScaleType scaleType) {
        // The scale type is kept but never applied, since nothing is drawn; the library scales the
        // texture by it.
        this.scaleType = scaleType;
    }

    @Override
    public void setMeasureBasedOnAspectRatioEnabled(boolean measureBasedOnAspectRatioEnabled) {
        // The flag is stored but onMeasure is not overridden, so it has no effect here; the
        // library sizes the view to the video's aspect ratio.
        this.measureBasedOnAspectRatio = measureBasedOnAspectRatioEnabled;
    }

    @Override
    public void setListenerMux(ListenerMux listenerMux) {
        this.listenerMux = listenerMux;
    }

    // ---- clock

    private boolean isClockRunning() {
        return prepared && playWhenReady && !ended;
    }

    private void freezeClock() {
        position = getCurrentPosition();
        clockAnchor = SystemClock.elapsedRealtime();
    }

    private void restartClock() {
        clockAnchor = SystemClock.elapsedRealtime();
        mainHandler.removeCallbacks(endRunnable);
        if (isClockRunning() && duration > 0) {
            mainHandler.postDelayed(endRunnable, Math.max(0, duration - position));
        }
    }

    private void onEndReached() {
        if (!isClockRunning()) {
            return;
        }
        position = duration;
        ended = true;
        if (listenerMux != null) {
            listenerMux.onMediaEnded();
        }
    }

    // ---- loading

    private void load(Context context, Uri uri, int generation) {
        try {
            DataSource.Factory factory = new DefaultDataSourceFactory(context, createHttpDataSourceFactory());
            byte[] playlist = readPlaylist(factory, uri);
            long mediaDuration = 0;
            int width = 0;
            int height = 0;
            Map<ExoMedia.RendererType, TrackGroupArray> mediaTracks = new EnumMap<>(ExoMedia.RendererType.class);
            HlsPlaylist parsed = playlist == null ? null
                    : new HlsPlaylistParser().parse(uri, new ByteArrayInputStream(playlist));
            if (parsed instanceof HlsMasterPlaylist) {
                HlsMasterPlaylist master = (HlsMasterPlaylist) parsed;
                List<Format> videoFormats = new ArrayList<>();
                for (HlsMasterPlaylist.Variant variant : master.variants) {
                    if (hasVideo(variant.format)) {
                        videoFormats.add(variant.format);
                    }
                }
                if (!videoFormats.isEmpty()) {
                    mediaTracks.put(ExoMedia.RendererType.VIDEO,
                            new TrackGroupArray(new TrackGroup(videoFormats.toArray(new Format[0]))));
                    width = videoFormats.get(0).width;
                    height = videoFormats.get(0).height;
                }
                if (!master.audios.isEmpty()) {
                    TrackGroup[] audioGroups = new TrackGroup[master.audios.size()];
                    for (int i = 0; i < audioGroups.length; i++) {
                        audioGroups[i] = new TrackGroup(master.audios.get(i).format);
                    }
                    mediaTracks.put(ExoMedia.RendererType.AUDIO, new TrackGroupArray(audioGroups));
                }
                if (!master.variants.isEmpty()) {
                    Uri mediaUri = master.variants.get(0).url;
                    byte[] media = readPlaylist(factory, mediaUri);
                    HlsPlaylist mediaPlaylist = media == null ? null
                            : new HlsPlaylistParser(master, null).parse(mediaUri, new ByteArrayInputStream(media));
                    mediaDuration = durationOf(mediaPlaylist);
                }
            } else {
                // A media playlist or a plain media file: the video track is only known by playing
                // it, so one of unknown format is assumed.
                mediaDuration = durationOf(parsed);
                mediaTracks.put(ExoMedia.RendererType.VIDEO, new TrackGroupArray(new TrackGroup(
                        new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_UNKNOWN).build())));
            }
            final long loadedDuration = mediaDuration;
            final int videoWidth = width;
            final int videoHeight = height;
            mainHandler.post(() -> onLoaded(generation, loadedDuration, mediaTracks, videoWidth, videoHeight));
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + uri, e);
            mainHandler.post(() -> onLoadFailed(generation, ExoPlaybackException.createForSource(e)));
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot open " + uri, e);
            mainHandler.post(() -> onLoadFailed(generation, ExoPlaybackException.createForUnexpected(e)));
        }
    }

    private void onLoaded(int generation, long mediaDuration, Map<ExoMedia.RendererType, TrackGroupArray> mediaTracks,
                          int videoWidth, int videoHeight) {
        if (generation != loadGeneration) {
            return;
        }
        duration = mediaDuration;
        tracks = mediaTracks;
        prepared = true;
        restartClock();
        if (listenerMux == null) {
            return;
        }
        listenerMux.onPrepared();
        if (generation == loadGeneration && videoWidth > 0 && videoHeight > 0) {
            // The size here is the first video variant's declared resolution with a pixel ratio
            // fixed at 1, not the size of decoded frames as reported by the library.
            listenerMux.onVideoSizeChanged(videoWidth, videoHeight, 1f);
        }
        if (generation == loadGeneration && isClockRunning()) {
            listenerMux.onPlaybackStarted();
        }
    }

    private void onLoadFailed(int generation, Exception error) {
        if (generation != loadGeneration) {
            return;
        }
        prepared = false;
        playWhenReady = false;
        if (listenerMux != null) {
            listenerMux.onError(error);
        }
    }

    private static HttpDataSource.Factory createHttpDataSourceFactory() {
        ExoMedia.HttpDataSourceFactoryProvider provider = ExoMedia.Data.httpDataSourceFactoryProvider;
        if (provider != null) {
            return provider.provide(USER_AGENT, null);
        }
        return new DefaultHttpDataSource.Factory().setUserAgent(USER_AGENT);
    }

    /**
     * Opens the media and reads it whole when it is an HLS playlist.
     *
     * @return the playlist, or null when the media is not a playlist
     */
    @Nullable
    private static byte[] readPlaylist(DataSource.Factory factory, Uri uri) throws IOException {
        InputStream input = new DataSourceInputStream(factory.createDataSource(), new DataSpec(uri));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                if (out.size() >= PLAYLIST_HEADER.length()
                        && !new String(out.toByteArray(), 0, PLAYLIST_HEADER.length(), Charset.forName("UTF-8"))
                        .equals(PLAYLIST_HEADER)) {
                    return null;
                }
            }
            return out.size() >= PLAYLIST_HEADER.length() ? out.toByteArray() : null;
        } finally {
            input.close();
        }
    }

    private static long durationOf(@Nullable HlsPlaylist playlist) {
        if (playlist instanceof HlsMediaPlaylist && ((HlsMediaPlaylist) playlist).hasEndTag) {
            return C.usToMs(((HlsMediaPlaylist) playlist).durationUs);
        }
        return 0;
    }

    /**
     * A variant has video when its resolution or a video codec is given, or when nothing about
     * its codecs is known.
     */
    private static boolean hasVideo(Format format) {
        return format.width > 0 || format.codecs == null
                || Util.getCodecsOfType(format.codecs, C.TRACK_TYPE_VIDEO) != null;
    }
}
