package com.torbedor.iReader.wifi.liteserver;

import com.dj.qinxian.server.StreamCharReader;
import com.dj.qinxian.socket.SocketServer;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The small HTTP server of the Wi-Fi transfer: each request goes to the first handler, in the
 * order they were added, whose matches(url) is true.
 */
public class LiteServer extends SocketServer {
    private final ServerConfig mConfig;
    private final List<RequestHandler> mHandlers = new CopyOnWriteArrayList<>();

    public LiteServer(ServerConfig config) {
        super(config.getPort());
        mConfig = config;
    }

    public void addHandler(RequestHandler handler) {
        mHandlers.add(handler);
    }

    @Override
    protected void serve(Socket socket) throws Exception {
        socket.setSoTimeout(mConfig.getTimeout());
        HttpRequest request = new HttpRequest();
        request.setSocket(socket);
        request.setInput(socket.getInputStream());
        request.setOutput(socket.getOutputStream());
        request.setSession(new StreamCharReader(request.getInput()));
        String url = request.getParser().readRequestLine();
        request.setHeaders(request.getParser().readHeaders());
        try {
            for (RequestHandler handler : mHandlers) {
                if (handler.matches(url)) {
                    handler.handle(url, request);
                    break;
                }
            }
            request.getOutput().flush();
        } finally {
            request.close();
        }
    }

    /** Drops the handlers; the server is not used again. */
    public void destroy() {
        mHandlers.clear();
    }
}
