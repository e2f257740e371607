package com.elvavik.vcareeu;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's part in the tests: on 127.0.0.1:port, it keeps each request (path and body) and
 * answers with what reply gives for the path, after delayMillis.
 */
public class HttpTestServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * The server's handler thread adds and the test thread takes, so a blocking queue lets next()
     * wait for a request that has not arrived yet.
     */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();

    public HttpTestServer(int port, long delayMillis, Function<String, String> reply) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is recorded before the delay, so a test can see it even when the client
            // gives up before the reply comes.
            requests.add(new String[]{path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // On interrupt no response is sent at all.
                return;
            }
            byte[] body = reply.apply(path).getBytes(StandardCharsets.UTF_8);
            // The exact body length is declared and the status is always 200, whatever the path.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The next request as {path, body}, or null when none came within 5 s. */
    public String[] next() throws InterruptedException {
        return requests.poll(5, TimeUnit.SECONDS);
    }

    /** Whether no request comes within 0.5 s. */
    public boolean noRequestCame() throws InterruptedException {
        return requests.poll(500, TimeUnit.MILLISECONDS) == null;
    }

    @Override
    public void close() {
        // Waits 0 s for exchanges still running, so the port is released at once for the next
        // server on it.
        server.stop(0);
    }

    /** The fields of a URL-encoded form. */
    public static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            // Every pair must contain '=', or kv[1] throws; an empty body fails the same way.
            // Limit 2 keeps any later '=' inside the value.
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Runs the main looper until done, for up to 10 s. */
    public static void waitOnMainLooper(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds × 50 ms = 10 s. The real sleep lets server and socket threads
        // progress, and idleFor runs what they posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails when time ran out before done held.
        assertTrue(done.getAsBoolean());
    }
}
