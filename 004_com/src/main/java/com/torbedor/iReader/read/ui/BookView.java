/*
 * Frame layout that takes the render-view role declared by JNIGLRender and reports its size
 * changes to a RenderListener. onSizeChanged calls the listener either at once or, when postResize
 * is set, through post(), so the listener runs on a later turn of the UI thread's message loop.
 * notifyRender wakes threads blocked on renderLock, so a thread that waits must synchronize on
 * that same object. Size reports always pass a null holder and format 0, with only width and
 * height filled in.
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

public class BookView extends FrameLayout implements JNIGLRender {
    private boolean hasSurface;
    /**
     * When true, onSizeChanged queues the listener call with post() instead of calling it inline.
     */
    private boolean postResize;
    private boolean isRendering;
    private RenderListener listener;
    private boolean ready;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Monitor shared by notifyRender and any waiting thread; a wait on any other object is not
     * woken by notifyAll here.
     */
    private Object renderLock = new Object();

    public void setPostResize(boolean isPostResize) {
        postResize = isPostResize;
    }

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

    public SurfaceHolder getSurfaceHolder() {

        return surfaceHolder;
    }

    public void setViewport(RectF r) {

    }

    @Override
    public void requestRender() {

    }

    // Wakes up every thread waiting on the render lock.
    public void notifyRender() {
        synchronized (renderLock) {
            renderLock.notifyAll();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void onSurfaceCreated(SurfaceHolder holder) {

    }

    public void setDirtyRect(RectF r) {

    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        // Returning true reports this view as opaque and leaves the passed region unchanged.
        return true;
    }

    public void onSurfaceChanged(SurfaceHolder holder, int format,
                                 int w, int h) {

    }

    public void onSurfaceDestroyed() {

    }

    public void setSurfaceCallback(SurfaceHolder.Callback callback) {

    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {

    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener the size change is dropped, not queued, so a listener set later never
        // hears about earlier sizes.
        if (listener != null) {
            if (!postResize) {
                listener.onRenderSizeChanged(null, 0, w, h);
            } else {
                // w and h are captured per call, so each resize queues its own runnable with its
                // own sizes; the listener field is read again when the runnable runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRenderSizeChanged(null, 0, w, h);
                    }
                });
            }
        }
    }

    public interface RenderListener {
        void onRenderSizeChanged(SurfaceHolder holder, int format, int w, int h);

        void onRenderReady();

        void onRenderStopped();
    }
}
