/*
 * Stand-in, not app code: one loopback HTTP server for the servers that can't be had here (the app's
 * backend, the UFile store and its signing servers). The JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort point every plain-HTTP host the app calls at it; each request is handed to the
 * handler registered for its host.
 */
package com.rallaria.fitness.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    private static HttpServer server;
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();

    private StandInServer() {
    }

    /** Serves requests for host (exact name) with handler; starts the server on the proxy port on first use. */
    public static synchronized void route(String host, HttpHandler handler) throws IOException {
        HOSTS.put(host, handler);
        if (server == null) {
            int port = Integer.getInteger("http.proxyPort", 18765);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StandInServer::dispatch);
            server.start();
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = host == null ? null : HOSTS.get(host);
        try {
            if (handler == null) {
                send(exchange, 502, "{\"msg\":\"unknown host " + host + "\",\"ret\":\"502\"}");
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"msg\":\"" + e + "\",\"ret\":\"500\"}");
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
