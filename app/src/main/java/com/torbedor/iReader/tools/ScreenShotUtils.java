package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ScrollView;

/**
 * Screenshots of a whole scrolling page, saved to the phone's album.
 */
public class ScreenShotUtils {

    /** The whole content of the scroll view, also the part scrolled out of sight. */
    public static Bitmap getBitmapByScrollView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static boolean saveImageToSysAlbum(Context context, Bitmap bitmap) {
        String title = "screenshot_" + System.currentTimeMillis();
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
    }
}
