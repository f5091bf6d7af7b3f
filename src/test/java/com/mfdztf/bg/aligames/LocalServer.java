/*
 * Provides a loopback HTTP server and helpers for driving Robolectric in the tests. Each request
 * is recorded as its URI, a newline and its body, gunzipped when it is sent with Content-Encoding
 * gzip, and answered from a path-to-body map set with answer. awaitRequest and requestWith search
 * those records by substring, idleUntil pumps the main looper while polling a condition, and
 * setMetaData edits the installed manifest's meta-data. The collections are concurrent because the
 * server's handler thread writes them while the test thread reads.
 */
package com.mfdztf.bg.aligames;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import org.robolectric.RuntimeEnvironment;

/** A server on 127.0.0.1 for the tests: answers paths with set bodies (404 else) and keeps each request's URI and body. */
public class LocalServer {
    public final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();

    public LocalServer() {
        try {
            // Port 0 lets the system pick a free port; url reads the actual port back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // One handler on / catches every path; a test may add more specific contexts on server,
        // which take over their own paths.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // The body is read in full and then gunzipped, so the stored text is the uncompressed
            // JSON.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(new ByteArrayInputStream(in.readAllBytes()));
            }
            received.add(exchange.getRequestURI() + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answers.get(exchange.getRequestURI().getPath());
            // Unknown paths get 404 with no body (length -1); known paths get 200 with the exact
            // length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public LocalServer answer(String path, byte[] body) {
        answers.put(path, body);
        return this;
    }

    public LocalServer answer(String path, String body) {
        return answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A request whose URI and body hold the text, waiting for it up to 10 s. */
    public String awaitRequest(String text) throws InterruptedException {
        // Polls every 20 ms and returns the first match, so tests wait for text unique to the
        // request they expect.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            String request = requestWith(text);
            if (request != null) {
                return request;
            }
        }
        throw new AssertionError("no request with " + text);
    }

    /** A request received so far whose URI and body hold the text, or null. */
    public String requestWith(String text) {
        return received.stream().filter(request -> request.contains(text)).findFirst().orElse(null);
    }

    /** Runs the main looper's posted work until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idling runs work already posted to the main looper, so the condition can depend on
            // callbacks that background threads post back.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met in 10 s");
    }

    /** Sets a <meta-data> value in the app's manifest as installed. */
    public static void setMetaData(String name, String value) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString(name, value);
    }
}
