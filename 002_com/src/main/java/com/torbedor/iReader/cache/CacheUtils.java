/*
 * Static helpers for the bitmap cache: building and hashing keys, treating null and recycled
 * bitmaps alike, reading exact byte counts, MD5 hex digests and gunzip.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

public final class CacheUtils {

    /**
     * Returns keyStr.hashCode() in decimal, e.g. "a" gives "97"; a null keyStr throws inside the
     * try and leaves the fallback "generateName".
     */
    public static final String hashKey(String keyStr) {
        String cacheKey = "generateName";
        try {
            cacheKey = String.valueOf(keyStr.hashCode());
        } catch (Exception e) {
        }
        return cacheKey;
    }

    public static boolean isEmpty(String key) {
        return key == null || key.equals("");
    }

    static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Loops because one read may return fewer bytes than asked; if the stream ends early it
     * throws, e.g. size 10 with 6 bytes available gives "Expected 10 bytes, read 6 bytes".
     */
    public static byte[] readFully(InputStream in, int size) throws IOException {
        int off = 0;
        byte[] data = new byte[size];
        for (; off < size; ) {
            int bytesRead = in.read(data, off, size - off);
            if (bytesRead == -1) break;
            off += bytesRead;
        }
        if (off != size) {
            throw new IOException("Expected " + size + " bytes, read " + off + " bytes");
        }
        return data;
    }

    /**
     * Null counts as recycled, so one check covers both a cache miss and an unusable bitmap.
     */
    public static boolean isBitmapRecycled(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return true;
        }
        return false;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (isBitmapRecycled(bitmap)) {
            return;
        }
        bitmap.recycle();
    }

    /**
     * Hashes the string's bytes in the platform default charset; if MD5 is unavailable the result
     * is an empty string.
     */
    public static final String md5(String value) {
        if (value == null) {
            return "123456789";
        }
        String ret = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            ret = toHex(digest.digest());
        } catch (NoSuchAlgorithmException ex) {
            return "";
        }

        return ret;
    }

    private static String toHexString(byte[] bMessageDigest) {
        StringBuffer strBuff = new StringBuffer();
        for (int i = 0; i < bMessageDigest.length; i++)
            strBuff.append(String.format("%02x", bMessageDigest[i]));

        return strBuff.toString();
    }

    /**
     * Writes two lowercase hex digits per byte of the 16-byte digest, high nibble first; b is
     * sign-extended, but the & 15 mask still isolates the nibble, e.g. 0xAB gives 'a' then 'b'.
     */
    private static String toHex(byte[] data) {
        char[] out = new char[32];
        int i = 0;

        byte b = 0;
        for (int index = 0; index < 16; ++index) {
            b = data[index];
            out[i++] = HEX_DIGITS[b >>> 4 & 15];
            out[i++] = HEX_DIGITS[b & 15];
        }

        return new String(out);
    }

    /**
     * Plain concatenation, e.g. "a.png" with 100 and 200 gives "a.png100200".
     */
    public final static String buildKey(String url, int maxWidth, int maxHeight) {
        return url + maxWidth + maxHeight;
    }

    /**
     * Gunzip 解压
     */
    public static final byte[] gunzip(byte[] data) {
        // Decompresses in 1024-byte chunks; any failure is printed and null is returned.
        byte[] b = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((num = gzip.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, num);
            }
            b = baos.toByteArray();
            baos.flush();
            baos.close();
            gzip.close();
            bis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

}
