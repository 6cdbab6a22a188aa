package com.dj.qinxian.socket;

import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TCP server on one port: a thread accepts the connections and each is served on a pool thread
 * by serve(Socket), which closes it unless a subclass answers it.
 */
public class SocketServer {
    private final int mPort;
    private ServerSocket mServerSocket;
    private ExecutorService mPool;

    public SocketServer(int port) {
        mPort = port;
    }

    /** Listens on the port (0: any free one); a second start while running does nothing. */
    public synchronized void start() {
        if (mServerSocket != null) {
            return;
        }
        try {
            ServerSocket serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(mPort));
            mServerSocket = serverSocket;
        } catch (IOException e) {
            LOG.E("SocketServer", "cannot listen on " + mPort + ": " + e);
            return;
        }
        mPool = Executors.newCachedThreadPool();
        final ServerSocket serverSocket = mServerSocket;
        final ExecutorService pool = mPool;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    serve(socket);
                                } catch (Exception e) {
                                    LOG.E("SocketServer", "request failed: " + e);
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException e) {
                                        // closed already
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }
        }, "SocketServer-" + mPort);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Answers one connection; the socket is closed when this returns. */
    protected void serve(Socket socket) throws Exception {
    }

    /** The port it listens on, or -1 when it does not. */
    public synchronized int getLocalPort() {
        return mServerSocket == null ? -1 : mServerSocket.getLocalPort();
    }

    public synchronized void stop() {
        if (mServerSocket == null) {
            return;
        }
        try {
            mServerSocket.close();
        } catch (IOException e) {
            LOG.E("SocketServer", "close: " + e);
        }
        mServerSocket = null;
        mPool.shutdownNow();
        mPool = null;
    }
}
