/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.ExoMedia (not served here: only the
 * Kotlin 5.0.0 is). Holds the process-wide player settings that the app sets: the HTTP data-source
 * provider, through which the stand-in player (core.video.exo.ExoTextureVideoView) opens streams,
 * and the load control (buffer sizes), which is only kept: the stand-in player buffers nothing.
 */
package com.devbrackets.android.exomedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class ExoMedia {
    public enum RendererType {
        AUDIO,
        VIDEO
    }

    public interface HttpDataSourceFactoryProvider {
        @NonNull
        HttpDataSource.BaseFactory provide(@NonNull String userAgent, @Nullable TransferListener listener);
    }

    public static void setHttpDataSourceFactoryProvider(@Nullable HttpDataSourceFactoryProvider provider) {
        Data.httpDataSourceFactoryProvider = provider;
    }

    public static void setLoadControl(@Nullable LoadControl loadControl) {
        Data.loadControl = loadControl;
    }

    public static class Data {
        @Nullable
        public static volatile HttpDataSourceFactoryProvider httpDataSourceFactoryProvider;
        @Nullable
        public static volatile LoadControl loadControl;
    }
}
