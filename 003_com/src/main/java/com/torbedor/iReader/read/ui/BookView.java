/*
 * FrameLayout implementing JNIGLRender that reports its size changes to a RenderListener.
 * onSizeChanged passes the new width and height to onSurfaceChanged with a null holder and format
 * 0. It calls the listener at once, or posts the call to the view's queue when
 * setDeferSizeChanged(true) was called. notifyRenderLock wakes every thread waiting on the render
 * lock.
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
	/**
	 * Callbacks for the render surface lifecycle; of these, this class calls only
	 * onSurfaceChanged.
	 */
	public interface RenderListener {
		public void onRenderReady();

		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

		public void onRenderDestroyed();
	}

	private SurfaceHolder surfaceHolder;
	private SurfaceHolder.Callback surfaceCallback;
	private RenderListener renderListener;

	private boolean rendering;
	private boolean rendererReady;
	private boolean deferSizeChanged;
	private boolean suspended;
	/**
	 * Threads waiting on this monitor are woken by notifyRenderLock.
	 */
	private Object renderLock = new Object();

	public BookView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
	}

	public void setSurfaceCallback(SurfaceHolder.Callback surfaceCallback) {

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {

	}

	public void updateDirtyRect(RectF rect) {

	}

	public void setTransparentRect(RectF rect) {

	}

	@Override
	public void requestRender() {

	}

	@Override
	public boolean gatherTransparentRegion(Region region) {

		return true;
	}

	public void pauseRender() {

	}

	public void setRenderListener(RenderListener listener) {
		this.renderListener = listener;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public boolean isRendererReady() {
		return rendererReady;
	}

	public void setDeferSizeChanged(boolean deferSizeChanged) {
		this.deferSizeChanged = deferSizeChanged;
	}

	/**
	 * notifyAll must run while holding renderLock, or Java throws IllegalMonitorStateException.
	 */
	public void notifyRenderLock() {
		synchronized (renderLock) {
			renderLock.notifyAll();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Nothing is reported when no listener is set.
		if (this.renderListener != null) {
			if (!deferSizeChanged) {
				renderListener.onSurfaceChanged(null, 0, w, h);
			} else {
				// When deferred, the listener runs on a later pass of the UI thread queue instead
				// of inside this layout call.
				post(new Runnable() {
					@Override
					public void run() {
						// w and h are captured from this call, while renderListener is read from
						// the field when the posted task runs.
						renderListener.onSurfaceChanged(null, 0, w, h);
					}
				});
			}
		}
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
}
