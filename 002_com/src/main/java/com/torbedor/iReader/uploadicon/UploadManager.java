/*
 * Keeps one process-wide instance, created on the first getInstance call. getFrameInfo returns the
 * same AvatarFrame object each time, so every caller reads and changes one shared frame.
 */
package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.plugin.MineRely;

import java.util.concurrent.locks.ReentrantLock;

public class UploadManager {
    private MineRely.IRequestListener requestListener;

    private static volatile UploadManager instance;

    private AvatarFrame frameInfo = new AvatarFrame();

    private ReentrantLock lock = new ReentrantLock();

    private UploadManager(){

    }

    public static UploadManager getInstance() {
        // Double-checked locking on a volatile field creates a single instance, and other threads
        // see it fully constructed.
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public void setRequestListener(MineRely.IRequestListener listener) {

    }

    public AvatarFrame getFrameInfo(){
        return frameInfo;
    }

    public void load(String url) {
    }

    public void refresh(){
    }

    public void clear(){
    }

}
