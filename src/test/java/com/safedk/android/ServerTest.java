/*
 * Starts one ConfigServer on port 18089 per test class, after a library reset, and resets the
 * library after every test so the next test starts without the old instance. awaitRequest polls
 * the server's recorded requests.
 */
package com.safedk.android;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Each test runs in the example app, started against the server stand-in as a new process.
 */
public abstract class ServerTest {

    /**
     * This must name the same port that startServer passes to ConfigServer.start.
     */
    static final String SERVER = "http://127.0.0.1:18089";
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Library.reset();
        server = ConfigServer.start(18089, new File("stubs/server/config"));
    }

    @After
    public void endProcess() throws Exception {
        Library.reset();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * The first request the server received that starts with the given text, waiting up to 30 s.
     */
    static String awaitRequest(String start, String containing) throws InterruptedException {
        // Polls 300 × 100 ms = 30 s; one request must have both the prefix and the substring, and
        // requests recorded earlier match as well.
        for (int i = 0; i < 300; i++) {
            for (String request : ConfigServer.received) {
                if (request.startsWith(start) && request.contains(containing)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no request " + start + " with " + containing);
    }
}
