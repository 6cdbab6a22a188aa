package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonData.CartoonDownloadInfo;
import com.torbedor.iReader.cartoon.download.CartoonDownloadTask;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a chapter's head for CartoonBook: from the heads already read, from the downloaded
 * chapter, from its file, or through
 * the check that hands it out (CartoonDownloadTask). The result arrives as message 910017, or
 * 910018 when it failed.
 */
public class PaintLoader {
    private final List<String> mHeadPaths = new ArrayList<>();

    /**
     * @param paintPath the downloaded chapter's file
     * @param headPath  where the chapter's head is kept
     * @param lineType  CartoonHelper.LINE_OPEN when the reader waits for it, else LINE_PRELOAD
     */
    public void loadPaint(String paintPath, String headPath, String bookId, int paintId, int pageId, int lineType) {
        CartoonDownloadInfo info = new CartoonDownloadInfo(bookId, paintId, pageId, lineType, headPath);
        CartoonPaintHead head = CartoonHeadManager.getInstance().getHead(headPath);
        if (head == null && FILE.isExist(paintPath)) {
            // the chapter was downloaded whole
            head = CartoonHeadManager.getInstance().loadHead(paintPath);
        }
        if (head != null) {
            CartoonHeadManager.getInstance().sendHeadLoaded(lineType, info, head);
            return;
        }
        String url = URL.appendURLParam(URL.URL_CARTOON_HEAD + "bid=" + bookId + "&cid=" + paintId);
        synchronized (mHeadPaths) {
            if (!mHeadPaths.contains(headPath)) {
                mHeadPaths.add(headPath);
            }
        }
        CartoonHeadManager.getInstance().addTask(new CartoonDownloadTask(url, info));
        CartoonHeadManager.getInstance().resumeTask(headPath);
    }

    /** Stops the heads this loader asked for. */
    public void cancel() {
        synchronized (mHeadPaths) {
            for (String path : mHeadPaths) {
                CartoonHeadManager.getInstance().cancelTask(path);
            }
            mHeadPaths.clear();
        }
    }
}
