// Stands in for the native layout engine (com.torbedor.iReader.JNI): a page of the engine's view. It
// draws the page through the engine, and the app may place its own views in it (ads, order forms).
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.UICore;

public class PageView extends FrameLayout {

    public enum PageIndex {
        current,
        next,
        prev
    }

    public interface AdPageVideoBitmapCallback {
        boolean drawVideoBitmap(Canvas canvas, int pageIndex);

        boolean isNeedDrawVideoBitmap(int pageIndex);
    }

    public PageIndex pageIndex = PageIndex.current;
    private final UICore core;
    private AdPageVideoBitmapCallback videoBitmapCallback;

    PageView(Context context, UICore core) {
        super(context);
        this.core = core;
        setWillNotDraw(false);
    }

    public void setAdPageVideoBitmapCallback(AdPageVideoBitmapCallback callback) {
        videoBitmapCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        core.drawPage(canvas, getWidth(), getHeight(), 0);
        int index = pageIndex.ordinal();
        if (videoBitmapCallback != null && videoBitmapCallback.isNeedDrawVideoBitmap(index)) {
            videoBitmapCallback.drawVideoBitmap(canvas, index);
        }
    }
}
