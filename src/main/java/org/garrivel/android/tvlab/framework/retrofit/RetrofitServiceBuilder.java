package org.garrivel.android.tvlab.framework.retrofit;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

/**
 * Builds a Retrofit service of the given interface: Gson converter (the shared instance when one
 * is set), RxJava 1 call adapter, the added interceptors, an optional User-Agent header and
 * optional request logging.
 * <p>
 * When the Java system property {@value #PROPERTY_SERVER} is set (e.g. "http://127.0.0.1:8080"),
 * every request goes to that server instead, with the original host kept as the first path
 * segment: "https://api.example.com/api/json/login" becomes
 * "http://127.0.0.1:8080/api.example.com/api/json/login".
 */
public class RetrofitServiceBuilder<T> {

    public static final String PROPERTY_SERVER = "tvlab.server";

    private final Class<T> serviceClass;
    private final String baseUrl;
    private Gson gson;
    private final List<Interceptor> interceptors = new ArrayList<>();
    private boolean loggingEnabled;
    private String userAgent;

    public RetrofitServiceBuilder(Class<T> serviceClass, String baseUrl) {
        this.serviceClass = serviceClass;
        this.baseUrl = redirect(baseUrl);
    }

    public RetrofitServiceBuilder<T> setGson(Gson gson) {
        this.gson = gson;
        return this;
    }

    public RetrofitServiceBuilder<T> addInterceptors(Interceptor... interceptors) {
        for (Interceptor interceptor : interceptors)
            this.interceptors.add(interceptor);
        return this;
    }

    public RetrofitServiceBuilder<T> enableLogging(boolean enable) {
        this.loggingEnabled = enable;
        return this;
    }

    public RetrofitServiceBuilder<T> setUserAgentHeader(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public T build() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Absolute URLs given to a call (@Url) are sent to the local server as well.
        if (System.getProperty(PROPERTY_SERVER) != null)
            clientBuilder.addInterceptor(chain -> {
                Request request = chain.request();
                String url = request.url().toString();
                String redirected = redirect(url);
                if (redirected.equals(url))
                    return chain.proceed(request);
                return chain.proceed(request.newBuilder().url(redirected).build());
            });
        if (userAgent != null)
            clientBuilder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", userAgent)
                    .build()));
        for (Interceptor interceptor : interceptors)
            clientBuilder.addInterceptor(interceptor);
        if (loggingEnabled)
            clientBuilder.addInterceptor(chain -> {
                Request request = chain.request();
                Timber.d("--> %s %s", request.method(), request.url());
                Response response = chain.proceed(request);
                Timber.d("<-- %d %s", response.code(), request.url());
                return response;
            });

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson != null ? gson : new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(serviceClass);
    }

    /**
     * Maps a URL onto the server named by {@value #PROPERTY_SERVER}, keeping the original host
     * (and port) as the first path segment. Without the property, or for a URL already on that
     * server, the URL is returned unchanged.
     */
    static String redirect(String url) {
        String server = System.getProperty(PROPERTY_SERVER);
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (server == null || httpUrl == null)
            return url;
        HttpUrl serverUrl = HttpUrl.parse(server);
        if (serverUrl == null
                || (serverUrl.host().equals(httpUrl.host()) && serverUrl.port() == httpUrl.port()))
            return url;
        String authority = httpUrl.host() + (httpUrl.port() != HttpUrl.defaultPort(httpUrl.scheme()) ? ":" + httpUrl.port() : "");
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + "/" + authority + rest;
    }
}
