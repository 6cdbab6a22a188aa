/*
 * Decodes a bitmap in two passes: a bounds-only pass reads the size, prepare picks the subsampling
 * and turns the options into a real decode, and a second pass decodes the pixels; streams are
 * buffered in memory first.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than needed: with maxWidth and maxHeight above 0 the image is
 * subsampled by the largest power of two that keeps it at least that big. Returns null when the
 * data is no image.
 */
public class BitmapDecoder {

    public Bitmap decodeFile(String path, Bitmap.Config config, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Allocates no pixels; only outWidth and outHeight are filled.
        BitmapFactory.decodeFile(path, options);
        prepare(options, config, maxWidth, maxHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap decodeStream(InputStream in, Bitmap.Config config, int maxWidth, int maxHeight) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // A stream can be read only once, so it is kept whole for both decodes.
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        prepare(options, config, maxWidth, maxHeight);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static void prepare(BitmapFactory.Options options, Bitmap.Config config, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            // Doubles while halving once more still meets both bounds; e.g. 2000x1500 with 400x300
            // gives 2, then 4 (500x375), and stops before 8 because 250 is below 400.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        // Without this the second pass would again return only the bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
    }
}
