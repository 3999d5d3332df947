/*
 * Stand-in for the launch-tracking server the game reports to (the real one can't be had). It answers
 * the tracker's GET /redir/hdloading.php on this machine: a request that names the game, the device id
 * and the game version is logged as a launch and answered 200; one that lacks any of them gets 400,
 * any other path 404. It counts every request it gets.
 * Run: java stubs/TrackingServer.java 8080   (the app's tracking_host setting names the host:port)
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackingServer {
    final HttpServer server;
    final AtomicInteger requests = new AtomicInteger();

    public TrackingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int code = 404;
        if (exchange.getRequestURI().getPath().equals("/redir/hdloading.php")) {
            code = 400;
            if (!query.getOrDefault("game", "").isEmpty() && !query.getOrDefault("udid", "").isEmpty()
                    && !query.getOrDefault("g_ver", "").isEmpty()) {
                System.out.println("launch of " + query.get("game") + " " + query.get("g_ver") + " on " + query.get("udid"));
                code = 200;
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer(Integer.parseInt(args[0]));
        System.out.println("tracking stand-in on 127.0.0.1:" + server.port());
    }
}
