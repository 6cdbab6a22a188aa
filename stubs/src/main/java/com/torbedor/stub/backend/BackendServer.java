/*
 * Stands in for the app's backend (its JSON API and H5 pages), which cannot be had: a plain HTTP
 * server on 127.0.0.1 that answers from the data files under resources/backend/ and from what it
 * stores. Port: system property ireader.backend.port (default 8787); the app finds it through
 * ireader.backend (default http://127.0.0.1:8787). A route is one line in ROUTES: a path, or a
 * path ending in "/" for everything under it, and the handler that answers it.
 */
package com.torbedor.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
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
        Books.routes(ROUTES);
        Shelf.routes(ROUTES);
        Platform.routes(ROUTES);
        Shell.routes(ROUTES);
        Ideas.routes(ROUTES);
        Experience.routes(ROUTES);
        ROUTES.put("/zybk/api/app/initConfig", AppConfig::initConfig);
        ROUTES.put("/zybk/api/channel/nav", Channels::nav);
        ROUTES.put("/zybk/channel/index", Channels::page);
        ROUTES.put("/zyapi/newuser/books", Channels::newUserBooks);
        ROUTES.put("/zyapi/book/cover", Channels::cover);
        ROUTES.put("/zyapi/cartoon/chapList", Cartoons::chapList);
        ROUTES.put("/zyapi/cartoon/asset", Cartoons::asset);
        ROUTES.put("/zyapi/cartoon/head", Cartoons::head);
        ROUTES.put("/zyapi/cartoon/headFile", Cartoons::headFile);
        ROUTES.put("/zyapi/cartoon/order", Cartoons::order);
        ROUTES.put("/zyapi/cartoon/paint", Cartoons::paint);
        ROUTES.put("/zybk/welfare/index", Welfare::page);
        ROUTES.put("/zybk/welfare/sign", Welfare::sign);
        ROUTES.put("/zyapi/mainTab/tips", Welfare::tabTips);
        ROUTES.put("/zyapi/desktop/menu", Welfare::desktopMenu);
        ROUTES.put("/zyapi/welfare/tab/bubble", Welfare::tabBubble);
        ROUTES.put("/zyapi/operate/float", Welfare::operateFloats);
        ROUTES.put("/h5/agreement/", StaticFiles::serve);
        ROUTES.put("/h5/pop/", StaticFiles::serve);
        ROUTES.put("/zyapi/readTime/report", Rewards::readTimeReport);
        ROUTES.put("/stub/features", Rewards::featuresReceived);
        ROUTES.put("/zyapi/user/retain", Retain::list);
        ROUTES.put("/zyapi/book/serial/chapter", Serial::chapter);
        ROUTES.put("/zyapi/book/ebk3key", Serial::ebk3Key);
        ROUTES.put("/zyapi/book/serial/fee", Serial::fee);
        ROUTES.put("/zyapi/chapter/unlockStatus", Serial::unlockStatus);
        ROUTES.put("/zyapi/drm/token", Drm::token);
        ROUTES.put("/zyapi/order/pack", Drm::order);
        ROUTES.put("/zyapi/voice/token", Drm::voiceToken);
        ROUTES.put("/zyapi/voice/fee", Drm::voiceFee);
        ROUTES.put("/zyapi/voice/order", Drm::voiceOrder);
        ROUTES.put("/zyapi/vip/openTag", Vip::openTag);
        ROUTES.put("/zyapi/user/retain/report", Retain::report);
        ROUTES.put("/zyapi/readTime/day", Rewards::dayInfo);
        ROUTES.put("/zyapi/openBook/config", Rewards::taskConfig);
        ROUTES.put("/zyapi/gold/report", Rewards::goldReport);
        ROUTES.put("/zyapi/sign/data", Rewards::signData);
        ROUTES.put("/zyapi/gold/config", Rewards::goldConfig);
        ROUTES.put("/zyapi/gold/push", Rewards::goldPush);
        ROUTES.put("/zyapi/readTask/thirtyDay", Rewards::thirtyDay);
        ROUTES.put("/zyapi/challenge/info", Rewards::challengeInfo);
        ROUTES.put("/zyapi/recommend/books", Rewards::recommendBooks);
        ROUTES.put("/zyapi/readTask/finishRecommendBooks", Rewards::finishReadBooks);
        ROUTES.put("/zyapi/gold/drawInfo", Rewards::drawInfo);
        ROUTES.put("/zyapi/video/status", Rewards::videoStatus);
        ROUTES.put("/zyapi/rewardVideo/report", Rewards::videoReport);
        ROUTES.put("/zyapi/video/withdrawal", Rewards::videoWithdrawal);
        ROUTES.put("/zyapi/gold/recommendBook/push", Rewards::recommendBookPush);
        ROUTES.put("/sensors/log-agent/sensorlog", SensorsLog::receive);
        ROUTES.put("/zyapi/shortplay/list", ShortPlays::list);
        ROUTES.put("/zyapi/shortplay/episodes", ShortPlays::episodes);
        ROUTES.put("/zyapi/shortplay/cover", ShortPlays::cover);
        ROUTES.put("/zyapi/shortplay/slideUp", ShortPlays::slideUp);
        ROUTES.put("/account/k12/register", Accounts::register);
        ROUTES.put("/zyapi/bookstore/user/mytab", Accounts::mineTab);
        ROUTES.put("/account/k12/pcode", Accounts::sendCode);
        ROUTES.put("/stub/sms", Accounts::lastCode);
        ROUTES.put("/account/k12/login/phone", Accounts::phoneLogin);
        ROUTES.put("/account/k12/login/platform", Accounts::platformLogin);
        ROUTES.put("/account/login/password", Accounts::passwordLogin);
        ROUTES.put("/account/login/authcode", Accounts::authCodeLogin);
        ROUTES.put("/account/login/umverify", Accounts::oneKeyLogin);
        ROUTES.put("/account/oauth/login", Accounts::oauthLogin);
        ROUTES.put("/account/oauth/bind", Accounts::oauthBind);
        ROUTES.put("/account/k12/phone/bind", Accounts::bindPhone);
        ROUTES.put("/account/k12/phone/change/new", Accounts::bindPhone);
        ROUTES.put("/account/k12/phone/change/origin", Accounts::changePhoneOrigin);
        ROUTES.put("/account/password/", Accounts::changePassword);
        ROUTES.put("/account/user/info", Accounts::userInfo);
        ROUTES.put("/account/k12/user/info", Accounts::userInfo);
        ROUTES.put("/account/user/nick", Accounts::setNick);
        ROUTES.put("/account/k12/auth", Accounts::postAuth);
        ROUTES.put("/account/auth/code", Accounts::openAuth);
        ROUTES.put("/account/authopen/", Accounts::openAuth);
    }

    private BackendServer() {
    }

    /**
     * Starts the server once per JVM (the mark is kept in the system properties, which every class
     * loader shares); later calls return at once. When neither property is given and 8787 is
     * taken (another JVM's server), it listens on a free port and sets ireader.backend to it.
     */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        Accounts.init();
        String given = System.getProperty("ireader.backend.port");
        boolean fixed = given != null || System.getProperty("ireader.backend") != null;
        int port = given != null ? Integer.parseInt(given) : 8787;
        HttpServer server;
        try {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                if (fixed) {
                    throw e;
                }
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on port " + port, e);
        }
        server.createContext("/", BackendServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.getProperties().put(RUNNING, server);
        if (System.getProperty("ireader.backend") == null) {
            System.setProperty("ireader.backend", "http://127.0.0.1:" + server.getAddress().getPort());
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
            int step = reply.pace > 0 ? reply.pace : Math.max(reply.body.length, 1);
            for (int from = 0; from < reply.body.length; from += step) {
                out.write(reply.body, from, Math.min(step, reply.body.length - from));
                out.flush();
                if (reply.pace > 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
