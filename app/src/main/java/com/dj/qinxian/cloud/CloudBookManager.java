package com.dj.qinxian.cloud;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.cloud3.vo.CloudBookCallback;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

/**
 * The reader's cloud notes: the bookmarks and reading position the cloud keeps for a book (fetched
 * when it opens) and the device that read it last (reported when it closes).
 * <p>
 * This program names no cloud address for them (neither URL nor the parts hold one; the cloud
 * shelf's own routes are cloudbook2's), so the cloud here holds nothing beyond the device: a fetch
 * answers at once with no cloud position, and the reader shows the book's own bookmarks.
 */
public class CloudBookManager {
    private static final String TAG = "CloudBookManager";
    private static final CloudBookManager INSTANCE = new CloudBookManager();

    public static CloudBookManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cloud's bookmarks and position of the shelf book (its row id) into the open book; the
     * callback hears the cloud positions found (CloudBookInfo items), none without a cloud.
     */
    public void fetchBookMarks(LayoutCore core, long bookId, CloudBookCallback callback) {
        if (callback != null) {
            callback.onFinish(new ArrayList<CloudBookInfo>());
        }
    }

    /** The device that closed the shelf book (its row id), for the cloud's reading record. */
    public void reportDeviceInfo(long bookId, String deviceName) {
        LOG.I(TAG, "no cloud route: book " + bookId + " last read on " + deviceName);
    }
}
