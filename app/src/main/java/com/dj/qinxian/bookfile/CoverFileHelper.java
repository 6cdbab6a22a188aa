package com.dj.qinxian.bookfile;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * A book's cover file on the device: it is used only when it holds an image; else the caller
 * takes the store's cover address.
 */
public class CoverFileHelper {
    /** True when the file exists and decodes as an image (its size is read, not its pixels). */
    public static boolean isValidCoverPath(String coverPath) {
        if (TextUtils.isEmpty(coverPath) || !new File(coverPath).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(coverPath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
