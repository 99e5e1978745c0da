package com.renriren.king.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.renriren.king.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class HttpUtilsTest extends AppTestCase {
    private HttpServer http;
    private String base;

    /** What the test server saw, sent back as JSON. */
    public static class Echo {
        String method;
        String query;
        String type;
        String body;
    }

    @Before
    public void startHttp() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = String.format("{\"method\":\"%s\",\"query\":\"%s\",\"type\":\"%s\",\"body\":%s}",
                    exchange.getRequestMethod(), exchange.getRequestURI().getQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    body.isEmpty() ? "null" : new Gson().toJson(body));
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().equals("/moved")) { // 308: the JDK does not follow it itself
                exchange.getResponseHeaders().set("Location", base + "/target");
                exchange.sendResponseHeaders(308, -1);
                return;
            }
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200,
                    bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopHttp() {
        http.stop(0);
    }

    private static Object request(String method, String url, Object body) {
        AtomicReference<Object> result = new AtomicReference<>();
        HttpUtils.ObjectCallback<Echo> callback = new HttpUtils.ObjectCallback<Echo>() {
            public void onSuccess(Echo res) {
                result.set(res);
            }

            public void onFailure(int errorCode, Exception error) {
                result.set(errorCode);
            }
        };
        TreeMap<String, String> params = new TreeMap<>();
        params.put("a", "1");
        params.put("b", "x");
        if (body == null) {
            HttpUtils.doHttpRequest(method, url, params, Echo.class, callback);
        } else {
            HttpUtils.doHttpRequest(method, url, params, body, Echo.class, callback);
        }
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void getAndJsonPostAreParsedIntoTheClassAsked() {
        Echo get = (Echo) request(HttpUtils.GET, base + "/get", null);
        assertEquals("GET", get.method);
        assertEquals("a=1&b=x", get.query);
        assertNull(get.body);

        Echo post = (Echo) request(HttpUtils.POST, base + "/post", Collections.singletonMap("name", "n"));
        assertEquals("POST", post.method);
        assertEquals("a=1&b=x", post.query);
        assertEquals("application/json", post.type);
        assertEquals("{\"name\":\"n\"}", post.body);
    }

    @Test
    public void nonSuccessAnswerReachesOnFailureWithItsCode() {
        assertEquals(404, request(HttpUtils.GET, base + "/missing", null));
    }

    @Test
    public void redirectIsFollowedToItsLocation() {
        Echo moved = (Echo) request(HttpUtils.GET, base + "/moved", null);
        assertEquals("a=1&b=x", moved.query);
    }
}
