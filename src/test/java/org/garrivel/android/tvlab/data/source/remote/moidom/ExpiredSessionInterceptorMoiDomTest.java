/*
 * Runs OkHttp with the session interceptor against an in-process JDK HTTP server. The server
 * records each path and query. It answers with the expired error (code 19) unless the query holds
 * sid=fresh. The renewal supplier counts its calls and returns "fresh", so the tests can count
 * renewals and recorded requests to see whether and how a request was repeated.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The interceptor against a local HTTP server: a "session expired" answer (code 19) makes it get
 * a fresh session id once and repeat the request with it; other answers pass through.
 */
public class ExpiredSessionInterceptorMoiDomTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    /**
     * Incremented by the renewal supplier built in setUp.
     */
    private int renewals;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which get reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            requests.add(exchange.getRequestURI().getPath() + "?" + query);
            // Only a request carrying sid=fresh gets a normal body; every other query gets the
            // expired error.
            byte[] body = (query.contains("sid=fresh")
                    ? "{\"url\":\"ok\"}"
                    : "{\"error\":{\"code\":19,\"message\":\"expired\"}}").getBytes(StandardCharsets.UTF_8);
            // The status is always 200, so the expired state shows only in the body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        client = new OkHttpClient.Builder()
                .addInterceptor(new ExpiredSessionInterceptorMoiDom(() -> {
                    renewals++;
                    return "fresh";
                }))
                .build();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String get(String pathAndQuery) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void repeatsOnceWithFreshSessionAfterExpiredAnswer() throws Exception {
        // The first request with sid=old gets the error; the interceptor renews once and repeats,
        // so two requests arrive and the client sees the second answer.
        assertEquals("{\"url\":\"ok\"}", get("/api/json/get_url?sid=old&cid=5"));
        assertEquals(1, renewals);
        assertEquals(2, requests.size());
        // The repeated query drops the old sid and appends the fresh one at the end:
        // "sid=old&cid=5" becomes "cid=5&sid=fresh".
        assertEquals("/api/json/get_url?cid=5&sid=fresh", requests.get(1));
    }

    @Test
    public void leavesLoginAndRenewedFailuresAlone() throws Exception {
        // A login answer is never repeated.
        get("/api/json/login?sid=old&login=1");
        // The login answer is also the expired error, yet no renewal or repeat follows.
        assertEquals(0, renewals);
        assertEquals(1, requests.size());
        // Still expired after the renewal: the second answer is returned, no third request.
        client = new OkHttpClient.Builder()
                .addInterceptor(new ExpiredSessionInterceptorMoiDom(() -> "old")).build();
        // This supplier returns "old", so the repeat is expired too: one login request plus two
        // here makes three.
        assertEquals("{\"error\":{\"code\":19,\"message\":\"expired\"}}", get("/api/json/get_url?sid=old"));
        assertEquals(3, requests.size());
    }
}
