package org.garrivel.android.tvlab.data.source.remote.moidom;

import com.google.gson.Gson;

import java.io.IOException;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;
import org.garrivel.android.tvlab.framework.timber.LogTopic;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import rx.functions.Func0;
import timber.log.Timber;

/**
 * Renews an expired session: when an answer carries the "session id expired" error, a fresh
 * session id is obtained through the given callback (a blocking login) and the request is
 * repeated once with it. Login requests are passed through as they are.
 */
class ExpiredSessionInterceptorMoiDom implements Interceptor {

    /**
     * Error code of an answer to a request with an expired session id.
     */
    static final long ERROR_CODE_SESSION_EXPIRED = 19;
    private static final long MAX_PEEKED_BODY_BYTES = 1024 * 1024;

    private final Func0<String> newSessionIdProvider;
    private final Gson gson = new Gson();

    ExpiredSessionInterceptorMoiDom(Func0<String> newSessionIdProvider) {
        this.newSessionIdProvider = newSessionIdProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        HttpUrl url = request.url();
        if (url.queryParameter(RestServiceMoiDom.PARAM_SID) == null
                || url.encodedPath().endsWith("/login")
                || !isSessionExpired(response))
            return response;

        String freshSessionId = newSessionIdProvider.call();
        if (freshSessionId == null)
            return response;
        Timber.d("%s @intercept: session renewed, repeating %s", LogTopic.CURRENT, url.encodedPath());
        response.close();
        HttpUrl renewedUrl = url.newBuilder()
                .setQueryParameter(RestServiceMoiDom.PARAM_SID, freshSessionId)
                .build();
        return chain.proceed(request.newBuilder().url(renewedUrl).build());
    }

    private boolean isSessionExpired(Response response) {
        if (!response.isSuccessful())
            return false;
        try {
            MDBaseResponse answer = gson.fromJson(response.peekBody(MAX_PEEKED_BODY_BYTES).string(), MDBaseResponse.class);
            return answer != null
                    && answer.getError() != null
                    && answer.getError().getCode() != null
                    && answer.getError().getCode() == ERROR_CODE_SESSION_EXPIRED;
        } catch (Exception e) {
            // Not a JSON object (e.g. a file): nothing to renew.
            return false;
        }
    }
}
