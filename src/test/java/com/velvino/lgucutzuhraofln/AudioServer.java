/*
 * Serves fixed responses over loopback HTTP so tests can download tracks without a real network.
 * The constructor registers one handler for every path and starts the server on a free port. url
 * builds addresses from that port, and close releases any held slow response before stopping the
 * server.
 */
package com.velvino.lgucutzuhraofln;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * A small HTTP server on 127.0.0.1 for the tests: /NAME.mp3 answers audio bytes, /page.html an
 * HTML page, /slow.mp3 a first part of its bytes and the rest once released, anything else 404.
 */
final class AudioServer implements AutoCloseable {

    static final byte[] AUDIO = new byte[40000];
    /**
     * Opened only by countDown, so a /slow.mp3 handler blocks here until the test or close counts
     * it down.
     */
    final CountDownLatch releaseSlow = new CountDownLatch(1);
    private final HttpServer server;

    AudioServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean audio = path.endsWith(".mp3");
            if (!audio && !path.endsWith(".html")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = audio ? AUDIO : "<html><body>Sign in</body></html>".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "text/html; charset=utf-8");
            // The full length is declared up front, so a client reading /slow.mp3 expects 40000
            // bytes while the second half of 20000 arrives late.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/slow.mp3")) {
                    out.write(body, 0, 20000);
                    out.flush();
                    releaseSlow.await();
                    out.write(body, 20000, body.length - 20000);
                } else {
                    out.write(body);
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        // Each exchange can run on its own thread, so a blocked slow response does not hold up
        // other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Counting down before stopping lets a blocked slow handler finish instead of waiting
        // forever.
        releaseSlow.countDown();
        server.stop(0);
    }
}
