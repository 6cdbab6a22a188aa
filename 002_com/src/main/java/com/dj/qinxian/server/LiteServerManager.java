/*
 * Starts and stops two local servers together: a LiteServer on PORT_CONFIG that handles file
 * uploads, static files, actions and a default route, and a SocketServer on PORT_MAIN. While
 * running, it also listens for the wifi file-received action and passes the file path to
 * BookDownloadManager. start must run before stop has anything to tear down, and stop skips
 * servers that were never created.
 */
package com.dj.qinxian.server;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dj.qinxian.socket.SocketServer;
import com.torbedor.iReader.core.ebk3.BookDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.wifi.liteserver.ActionHandler;
import com.torbedor.iReader.wifi.liteserver.DefaultHandler;
import com.torbedor.iReader.wifi.liteserver.FileUploadHandler;
import com.torbedor.iReader.wifi.liteserver.LiteServer;
import com.torbedor.iReader.wifi.liteserver.ServerConfig;
import com.torbedor.iReader.wifi.liteserver.StaticFileHandler;

public class LiteServerManager {
    public static final int PORT_CONFIG = 10123;
    public static final int PORT_MAIN = 10124;
    
    private static LiteServerManager instance;
    
    /**
     * Both stay null until start runs, which is what the null checks in stop rely on.
     */
    private LiteServer liteServerHub;
    private SocketServer socketServer;
    // a book received from the browser goes on the shelf
    private final ActionObservable.ActionReceiver bookReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BookDownloadManager.addToShelf(0, intent.getStringExtra("file"));
        }
    };
    
    private LiteServerManager() {
    }

    public static LiteServerManager getInstance() {

        if (instance == null) {
            synchronized (LiteServerManager.class) {
                if (instance == null) {
                    instance = new LiteServerManager();
                }
            }
        }
        return instance;
    }
    
    public void start(){
        // 初始化Server配置
        ServerConfig configHub = new ServerConfig();
        configHub.setPort(PORT_CONFIG);
        liteServerHub = new LiteServer(configHub);
        //功能Handler
        liteServerHub.addHandler(new FileUploadHandler());
        liteServerHub.addHandler(new StaticFileHandler());
        liteServerHub.addHandler(new DefaultHandler());
        liteServerHub.addHandler(new ActionHandler());
        // 启动Server
        ActionManager.unregisterBroadcastReceiver(bookReceiver);
        ActionManager.registerBroadcastReceiver(bookReceiver, new IntentFilter(ActionManager.ACTION_WIFI_RECEIVE_FILE));
        liteServerHub.start();
        
        socketServer = new SocketServer(PORT_MAIN);
        socketServer.start();
    }

    public void stop() {
        // One try covers every step, so an exception in any of them is printed and the steps after
        // it do not run.
        try {
            ActionManager.unregisterBroadcastReceiver(bookReceiver);
            if (liteServerHub != null) {
                liteServerHub.stop();
                liteServerHub.destroy();
            }
            if(socketServer != null){
                socketServer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
