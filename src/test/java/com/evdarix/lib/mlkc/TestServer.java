/*
 * Starts an HTTP server on a free loopback port for one test, builds URLs on it and stops it on
 * close. idleMainUntil steps the Robolectric main looper and its clock until a condition set by
 * other threads holds.
 */
package com.evdarix.lib.mlkc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** A local HTTP server for one test, and the wait for work that other threads post to the main looper. */
public final class TestServer implements AutoCloseable {
    public final HttpServer server;

    public TestServer(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Runs the main looper, and the clock, until the condition holds; fails after 20 s. */
    public static void idleMainUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // moves the clock on too, for messages that other loopers hold back with a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Real time passes as well, so threads such as the HTTP server's get to answer.
            Thread.sleep(10);
        }
        // Runs whatever the last step left queued, such as a message posted just as the condition
        // turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
