/*
 * Reports the free space, in bytes, of the filesystem that holds a path, using Android's StatFs.
 */
package com.torbedor.iReader.voice.util;

import android.os.StatFs;

public class StorageUtils {
    /**
     * 获取路径所在分区的剩余容量（字节），路径为null时返回0
     */
    static public long getAvailableBytes(String path) {
        if (path == null)
            return 0;

        StatFs statfs = new StatFs(path);
        int block_size = statfs.getBlockSize();
        int available_blocks = statfs.getAvailableBlocks();
        // Both factors are widened before multiplying. For example, 4096-byte blocks times
        // 1,000,000 blocks is 4,096,000,000, which is past the int range.
        return ((long) block_size) * ((long) available_blocks);
    }
}
