/*
 * Stands in for the app's backend (its JSON API and H5 pages), which cannot be had: a plain HTTP
 * server on 127.0.0.1 that answers from the data files under resources/backend/ and from what it
 * stores. Port: system property ireader.backend.port (default 8787; 0 takes a free one, as the
 * tests do); the app finds it through ireader.backend, which start() sets to the port it got
 * unless it is given. A route is one line in ROUTES: a path, or a
 * path ending in "/" for everything under it, and the handler that answers it.
 */
package com.torbedor.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final String RUNNING = "ireader.backend.server";
    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("/static/", StaticFiles::serve);
        ROUTES.put("/zybk/api/app/initConfig", AppConfig::initConfig);
        ROUTES.put("/zybk/api/channel/nav", Channels::nav);
        ROUTES.put("/zybk/channel/index", Channels::page);
        ROUTES.put("/zybk/welfare/index", Welfare::page);
        ROUTES.put("/zybk/welfare/sign", Welfare::sign);
    }

    private BackendServer() {
    }

    /**
     * Starts the server once per JVM (the mark is kept in the system properties, which every class
     * loader shares); later calls return at once.
     */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        int port = Integer.getInteger("ireader.backend.port", 8787);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", BackendServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.getProperties().put(RUNNING, server);
            port = server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on port " + port, e);
        }
        if (System.getProperty("ireader.backend") == null) {
            System.setProperty("ireader.backend", "http://127.0.0.1:" + port);
        }
    }

    private static Handler find(String path) {
        Handler handler = ROUTES.get(path);
        if (handler == null) {
            for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
                if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                    handler = e.getValue();
                }
            }
        }
        return handler;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Handler handler = find(exchange.getRequestURI().getPath());
            reply = handler == null ? Reply.status(404) : handler.handle(new Request(exchange));
        } catch (Exception e) {
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().putAll(reply.headers);
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
