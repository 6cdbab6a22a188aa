/*
 * A FrameLayout that passes its size changes to a registered RenderListener, and keeps a flag that
 * says whether the book is open. On each size change the listener gets the new width and height.
 * It is called either directly or in a Runnable posted to the view, depending on postOnSizeChange.
 * setBookOpened sets the flag that isRendering returns. notifyWaiters wakes every thread waiting
 * on the private lock object.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Region;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.ui.JNIGLRender;

/** 书籍屏幕区域 */
public class BookView extends FrameLayout implements JNIGLRender {
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback surfaceCallback;   // 回调
    private boolean rendering;
    private boolean drawing;
    private RenderListener renderCallback;      // 渲染回调
    private boolean postOnSizeChange;           // 尺寸变化时通过 post 回调
    /**
     * Monitor object for wait/notify; notifyWaiters signals it.
     */
    private Object lock = new Object();
    /**
     * This flag is what isRendering returns; only setBookOpened writes it.
     */
    private boolean rendering2;

    public BookView(Context context) {
        super(context);
        init();
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public void setSurfaceCallback(SurfaceHolder.Callback callback) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, size changes are dropped. The listener gets a null holder and
        // format 0, because only the new width and height come from this view.
        if(renderCallback != null) {
            if (!postOnSizeChange)
                renderCallback.surfaceChanged(null, 0, w, h);
            else {
                // Posting runs the callback in a later message on the UI thread instead of inside
                // the current onSizeChanged call. w and h are captured as they were at the time of
                // the change.
                post(new Runnable() {
                    public void run() {
                        renderCallback.surfaceChanged(null, 0, w, h);
                    }
                });
            }
        }
    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        // Returning true without touching region reports this view as opaque, so it adds no
        // transparent area to the window's region.
        return true;
    }

    public void setClipRect(RectF rect) {
    }

    public void setViewport(RectF rect) {
    }

    public boolean isRendering() {
        return rendering2;
    }

    /** The book is open: its pages are drawn from now on. */
    public void setBookOpened(boolean opened) {
        rendering2 = opened;
    }

    public interface RenderListener { // 画图监听
        void surfaceCreated();
        void surfaceDestroyed();
        void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h);
    }

    public void release() {
    }

    @Override
    public void requestRender() {
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void onSurfaceCreated(SurfaceHolder holder) {
    }

    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
    
    public void setRenderCallback(RenderListener renderCallback) {
        this.renderCallback = renderCallback;
    }

    public void notifyWaiters() {
        synchronized (lock) {
            // notifyAll is legal only while holding lock's monitor; calling it outside the
            // synchronized block would throw IllegalMonitorStateException.
            lock.notifyAll();
        }
    }

    public void setPostOnSizeChange(boolean post) {
        // This is read on each onSizeChanged, so a new value affects only later size changes.
        this.postOnSizeChange = post;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
    }
}
