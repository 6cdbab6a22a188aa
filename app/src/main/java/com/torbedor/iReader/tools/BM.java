/*
 * Bitmap helpers. They decode a file, returning null when memory runs out, and turn drawables and
 * views into ARGB_8888 bitmaps. They also copy a bitmap with rounded corners, draw a video frame
 * onto a page canvas, and save as JPEG. toRoundCorner, drawVideoBitmap and compress guard with
 * isRecycle, which treats null and recycled bitmaps alike.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.TextureView;
import android.view.View;

import java.io.FileOutputStream;

/**
 * Bitmaps: decoding, drawing views and drawables into them, rounding, saving.
 */
public class BM {

    public static boolean isRecycle(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LOG.e(e);
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned itself, not copied, so recycling the result
        // also empties the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, as a ColorDrawable does. The minimum of 1
        // keeps createBitmap from throwing on a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set first, or the drawable paints into its old or empty bounds.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A copy of the bitmap with rounded corners of radius pixels. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if (isRecycle(bitmap)) {
            // A null or recycled input comes back as it is instead of failing.
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels
        // only where the mask is opaque, so the corners outside the radius stay transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    /** The view as it shows now, drawn into a new bitmap. */
    public static Bitmap getPicture(View view) {
        // A view not yet laid out has width or height 0. The minimum of 1 avoids an exception and
        // gives a blank one-pixel image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws a playing video view's current frame onto the page canvas, where the view stands.
     * False when the view has no frame yet.
     */
    public static boolean drawVideoBitmap(Canvas canvas, View videoView, Paint paint) {
        // Only a TextureView can hand back its current frame; any other view gives null and so
        // false.
        Bitmap frame = videoView instanceof TextureView ? ((TextureView) videoView).getBitmap() : null;
        if (isRecycle(frame)) {
            return false;
        }
        // getLeft and getTop are relative to the view's parent, so the frame lands right when the
        // canvas uses the parent's coordinates.
        canvas.drawBitmap(frame, videoView.getLeft(), videoView.getTop(), paint);
        // TextureView.getBitmap makes a new bitmap on each call, so it is recycled at once after
        // drawing.
        frame.recycle();
        return true;
    }

    /** Saves the bitmap as a JPEG file. */
    public static boolean compress(Bitmap bitmap, String path) {
        if (isRecycle(bitmap)) {
            return false;
        }
        FILE.createDirWithFile(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality is 90 of 100. JPEG has no alpha, so transparent pixels, such as rounded
            // corners, are not kept.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }
}
