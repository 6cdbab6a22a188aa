/*
 * Draws a themed icon bitmap scaled into bounds that are fixed at construction to the size of the
 * unselected icon.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import androidx.annotation.DrawableRes;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class DownloadBadgeDrawable extends BitmapDrawable {
    public static final int ICON_ALLOW = R.drawable.ic_allow_agreement;
    public static final int ICON_UNSELECTED = R.drawable.ic_shelf_unselected;
    private int iconRes;
    public Bitmap bitmap;
    public Paint paint;
    public TextPaint textPaint;

    /**
     * These are static and every init overwrites them with the loaded bitmap's size, so the 16dp
     * values last only until the first instance is built.
     */
    public static int badgeWidth = Util.dipToPixel2(APP.getAppContext(), 16);
    public static int badgeHeight = Util.dipToPixel2(APP.getAppContext(), 16);

    public DownloadBadgeDrawable() {
        init();
    }

    public void init() {
        iconRes = ICON_UNSELECTED;
        paint = new Paint();
        paint.setColor(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle));
        // Loaded through VolleyLoader to size the bounds; drawIcon replaces it on each call.
        bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), iconRes);
        badgeWidth = bitmap.getWidth();
        badgeHeight = bitmap.getHeight();
        setBounds(0, 0, badgeWidth, badgeHeight);
    }

    public void drawIcon(Canvas canvas, @DrawableRes int iconRes) {
        this.iconRes = iconRes;
        // The cast throws ClassCastException if the theme drawable for iconRes is not a
        // BitmapDrawable; the bitmap is stretched to the current bounds.
        bitmap = ((BitmapDrawable) ThemeManager.getInstance().getDrawable(this.iconRes)).getBitmap();
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

}
