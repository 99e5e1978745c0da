package com.renriren.king.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.renriren.king.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
                    exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    body.isEmpty() ? "null" : new Gson().toJson(body));
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().equals("/moved")) { // 308: the JDK does not follow it itself
                exchange.getResponseHeaders().set("Location", base + "/target");
                exchange.sendResponseHeaders(308, -1);
                return;
            }
            if (exchange.getRequestURI().getPath().equals("/text")) {
                bytes = "plain text".getBytes(StandardCharsets.UTF_8);
            }
            if (exchange.getRequestURI().getPath().equals("/cut")) { // the connection drops inside the body
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(bytes, 0, 10);
                exchange.getResponseBody().flush();
                throw new IOException("cut");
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
        params.put("b", "x y&z");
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
        assertEquals("a=1&b=x%20y%26z", get.query);
        assertNull(get.body);

        Echo form = (Echo) request(HttpUtils.POST, base + "/form", null);
        assertEquals("a=1&b=x%20y%26z", form.body);

        Echo post = (Echo) request(HttpUtils.POST, base + "/post", Collections.singletonMap("name", "n"));
        assertEquals("POST", post.method);
        assertEquals("a=1&b=x%20y%26z", post.query);
        assertEquals("application/json", post.type);
        assertEquals("{\"name\":\"n\"}", post.body);
    }

    @Test
    public void failedAnswersReachOnFailure() {
        assertEquals(404, request(HttpUtils.GET, base + "/missing", null));
        assertEquals(0, request(HttpUtils.GET, base + "/text", null)); // not JSON for the class asked
        assertEquals(0, request(HttpUtils.GET, base + "/cut", null));
    }

    @Test
    public void secureConnectionOffersTls13() throws Exception {
        try (ServerSocket tls = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AtomicReference<ByteBuffer> hello = new AtomicReference<>();
            new Thread(() -> {
                try (Socket s = tls.accept()) {
                    byte[] record = s.getInputStream().readNBytes(5);
                    hello.set(ByteBuffer.wrap(s.getInputStream().readNBytes(ByteBuffer.wrap(record).getShort(3))));
                } catch (IOException ignored) {
                }
            }).start();
            assertEquals(0, request(HttpUtils.GET, "https://127.0.0.1:" + tls.getLocalPort() + "/", null));
            idleUntil(() -> hello.get() != null);
            ByteBuffer b = hello.get(); // the ClientHello: skip type, length, version, random, session id,
            b.position(38 + 1 + (b.get(38) & 0xff)); // cipher suites and compression methods
            b.position(b.position() + 2 + b.getShort(b.position()));
            b.position(b.position() + 1 + (b.get(b.position()) & 0xff) + 2);
            List<Short> versions = new ArrayList<>();
            while (b.remaining() >= 4) {
                int type = b.getShort(), length = b.getShort();
                if (type == 43) { // supported_versions: a length byte, then two bytes a version
                    for (int n = b.get(); n > 0; n -= 2) versions.add(b.getShort());
                } else {
                    b.position(b.position() + length);
                }
            }
            assertTrue(versions.toString(), versions.contains((short) 0x0304));
        }
    }

    @Test
    public void redirectIsFollowedToItsLocation() {
        Echo moved = (Echo) request(HttpUtils.GET, base + "/moved", null);
        assertEquals("a=1&b=x%20y%26z", moved.query);
    }
}
