package com.torbedor.iReader.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/** Blurs a bitmap for a background: shrunk, box-blurred and dimmed. */
public class FastBlur {

    /**
     * @param radius  the blur radius, in pixels of the source
     * @param dim     how dark it is made, in percent of black over it
     * @param scale   the factor the source is shrunk by before blurring (the result stays small;
     *                an image view scales it up)
     */
    public static Bitmap blur(Bitmap source, int radius, int dim, int scale) {
        scale = Math.max(1, scale);
        int width = Math.max(1, source.getWidth() / scale);
        int height = Math.max(1, source.getHeight() / scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, radius / scale);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxBlur(pixels, width, height, r, true);
            pixels = boxBlur(pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        new Canvas(bitmap).drawColor(Color.argb(Math.round(255 * Math.max(0, Math.min(100, dim)) / 100f), 0, 0, 0));
        return bitmap;
    }

    /** One pass of a moving-average blur along the rows (horizontal) or the columns. */
    private static int[] boxBlur(int[] in, int width, int height, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < length) {
                    int c = in[index(line, i, width, horizontal)];
                    a += c >>> 24; red += (c >> 16) & 0xFF; green += (c >> 8) & 0xFF; blue += c & 0xFF;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (green / count) << 8 | (int) (blue / count);
                int leave = i - r;
                int enter = i + r + 1;
                if (leave >= 0) {
                    int c = in[index(line, leave, width, horizontal)];
                    a -= c >>> 24; red -= (c >> 16) & 0xFF; green -= (c >> 8) & 0xFF; blue -= c & 0xFF;
                    count--;
                }
                if (enter < length) {
                    int c = in[index(line, enter, width, horizontal)];
                    a += c >>> 24; red += (c >> 16) & 0xFF; green += (c >> 8) & 0xFF; blue += c & 0xFF;
                    count++;
                }
            }
        }
        return out;
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
