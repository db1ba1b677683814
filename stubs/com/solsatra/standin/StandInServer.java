/*
 * Stand-in, not project code: one loopback HTTP server (JDK com.sun.net.httpserver) standing in for the
 * game's servers (the unlock/profile server, the billing and CRM endpoints, the config/profile backend,
 * the cross-promotion list, the pop-up assets, the graph photo lookup), which cannot be had here.
 * It answers unpaid: billing refuses, verification fails, no unlock is ever granted. Only test code
 * (src/test/java, same package) may switch it to paid.
 */
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StandInServer {
    /** The one port Play, the tests and the project's loopback settings share. */
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Unpaid unless a test sets it. */
    static volatile boolean paid;

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: port " + PORT + " is taken", e);
        }
        register(server);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void register(HttpServer s) {
        // launcher: unlock profiles, carrier billing verification (L3)

        // in-app purchase: billing endpoints (P3)

        // game backend: config, profile, assets, gifts (G17)

        // cross-promotion list and images (S3)
        s.createContext("/digp/", new MixStandIn());

        // graph photo lookup (S1)
        s.createContext(GraphPhotos.PATH, new GraphPhotos());
    }

    static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }
}
