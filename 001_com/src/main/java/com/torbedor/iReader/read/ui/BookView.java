/*
 * A FrameLayout implementing JNIGLRender. Its active behaviour is forwarding size changes to a
 * RenderListener, either directly or posted to the view's message queue according to the
 * postRender flag.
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

    public BookView(Context context) {
        super(context);
        init();
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private boolean postRender;
    private RenderListener renderListener;

    private void init() {

    }

    /**
     * Returns true without touching region, so the view counts as opaque when transparent regions
     * are gathered.
     */
    @Override
    public boolean gatherTransparentRegion(Region region) {
        return true;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    private Object lock = new Object();

    /**
     * Wakes every thread blocked on lock.
     */
    public void wakeRenderThread() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private boolean isRenderSurface;
    private boolean surfaceValid;

    /**
     * Decides whether onSizeChanged calls the listener at once or defers the call with post().
     */
    public void setPostRender(boolean needPost) {
        this.postRender = needPost;
    }

    public void setRenderListener(RenderListener renderTarget) {
        this.renderListener = renderTarget;
    }

    public interface RenderListener {

        void onSurfaceUpdated(SurfaceHolder holder, int width, int left, int top);

        void onRenderStart();

        void onRenderStop();

    }

    public void setSurfaceCallback(SurfaceHolder.Callback surfaceCallback) {
    }

    private SurfaceHolder.Callback surfaceCallback;
    private boolean ready;
    private SurfaceHolder surfaceHolder;

    /**
     * Sends a null holder and 0, then the new width and height in the left and top slots, e.g. a
     * 1080x1920 change gives onSurfaceUpdated(null, 0, 1080, 1920). No call is made when no
     * listener is set.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = w;
        final int height = h;
        if (renderListener != null) {
            // A posted call runs later on the UI thread with the sizes captured now, even if more
            // size changes happen first.
            if (postRender) {
                post(new Runnable() {
                    public void run() {
                        renderListener.onSurfaceUpdated(null, 0, width, height);
                    }
                });
            } else {
                renderListener.onSurfaceUpdated(null, 0, width, height);
            }
        }
    }

    public void setClipRect(RectF rect) {

    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
    }

    public void setDrawRect(RectF rect) {
    }

    @Override
    public void requestRender() {

    }

    public void onPause() {

    }

    public void onSurfaceCreated(SurfaceHolder surfaceHolder) {

    }

    public void onSurfaceChanged(SurfaceHolder mSurfaceHolder, int width, int height, int ratio) {

    }

    public boolean isReady() {
        return ready;
    }
}
