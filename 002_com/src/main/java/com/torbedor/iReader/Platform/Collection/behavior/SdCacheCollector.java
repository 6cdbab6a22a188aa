/*
 * Picks files from one directory for upload on the SD_CACHE channel. configure stores the
 * directory and file id and sets up the base collector. collectFiles then keeps files that match
 * the name prefix, are readable, are non-empty, lack the .sdiz suffix and still fit under the
 * inherited maxTotalSize.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class SdCacheCollector extends com.dj.qinxian.upload.BaseFileCollector {
    public static final String CACHE_SUFFIX = ".sdiz";
    private String dirPath;
    private String fileId;

    @Override
    protected List<File> collectFiles() {
        File dir = new File(this.dirPath);
        if (!dir.exists()) {
            // A missing directory gives null rather than an empty list, so callers must handle
            // both.
            return null;
        }
        final List<File> ret = new ArrayList<>();
        final String prefix = "sdfile_" + this.fileId;
        // The array listFiles returns is ignored, because accepted files are gathered into ret as
        // a side effect; listFiles gives no fixed order, so which files fit under the limit can
        // vary between runs.
        dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.length() <= 0) {
                    return false;
                }
                // totalSize is inherited and not reset here, so each file counts against the limit
                // on top of whatever total the collector already holds.
                long sdizFileInfo = SdCacheCollector.this.totalSize + file.length();
                long currentFileLength = file.length();
                boolean isInPrefix = file.getName().startsWith(prefix);
                boolean canRead = file.canRead();
                boolean notExceedFileSize = currentFileLength > 0;
                // The limit is strict, and a refused file does not stop later ones: with
                // maxTotalSize 100 and sizes 60, 30, 20 in listing order, 60 and 30 are taken
                // (total 90), and 20 is refused because 110 is not below 100.
                boolean notExceedSizeCombined = sdizFileInfo < SdCacheCollector.this.maxTotalSize;
                boolean notEndsWithIz = !file.getAbsolutePath().endsWith(SdCacheCollector.CACHE_SUFFIX);

                boolean canAccept = isInPrefix && canRead && notExceedFileSize &&
                        notExceedSizeCombined && notEndsWithIz;
                if (canAccept) {
                    SdCacheCollector.this.totalSize = sdizFileInfo;
                    ret.add(file);
                    return true;
                }
                return false;
            }
        });
        return ret;
    }

    /**
     * Must run before collectFiles, since until then dirPath is null and new File(null) throws
     * NullPointerException.
     */
    public void configure(String fileId, String eventId, String dirPath, String topic, long maxWaitTime, int eventType, int logType, String endPoint) {
        initBase(com.dj.qinxian.upload.EventChannels.SD_CACHE,
                topic, maxWaitTime, logType, endPoint, eventType);
        this.dirPath = dirPath;
        this.fileId = fileId;
    }
}
