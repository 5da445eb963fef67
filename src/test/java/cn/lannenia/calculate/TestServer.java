/*
 * Starts an ApiServer and points the app's HttpClient2 at it, and provides a polling wait. Before
 * each check the wait idles the main looper, so that callbacks which requests answered on other
 * threads posted there get to run.
 */
package cn.lannenia.calculate;

import android.os.Looper;

import cn.lannenia.common.http.network.HttpClient2;

import org.robolectric.Shadows;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/**
 * Test support: the stand-in backend with the app's server setting pointed at it, and a wait that
 * lets the main looper run the callbacks of requests answered on other threads.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Starts a fresh stand-in server and points the HTTP client at it. */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer().start();
        HttpClient2.setServer(server.getUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition after each idle, so one that already holds returns after a single
        // idle. Between checks it sleeps 10 ms, and after 10000 ms it fails. An exception from the
        // condition propagates.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
