/*
 * Stand-in for ExoPlayer's extension-okhttp com.google.android.exoplayer2.ext.okhttp
 * .OkHttpDataSourceFactory (not served in any version here). An HttpDataSource factory that hands
 * the work to ExoPlayer's DefaultHttpDataSource, with the OkHttp client's connect and read timeouts
 * and redirect setting, the given user agent and transfer listener.
 */
package com.google.android.exoplayer2.ext.okhttp;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.OkHttpClient;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final OkHttpClient client;
    @Nullable
    private final String userAgent;
    @Nullable
    private final TransferListener listener;

    public OkHttpDataSourceFactory(OkHttpClient client, @Nullable String userAgent, @Nullable TransferListener listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        DefaultHttpDataSource dataSource = new DefaultHttpDataSource(
                userAgent,
                client.connectTimeoutMillis(),
                client.readTimeoutMillis(),
                client.followSslRedirects(),
                defaultRequestProperties);
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }
}
