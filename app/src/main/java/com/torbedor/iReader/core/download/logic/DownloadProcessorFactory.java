package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.cartoon.download.CartoonChapterLoader;

/**
 * The download logic of a chapter's book type, which gives a DownloadTask its paths: cartoons (28)
 * through CartoonChapterLoader, voice (26) and club (27) albums through AlbumDownloadLogic.
 */
public class DownloadProcessorFactory {

    public static BaseDownloadLogic createProcessor(int bookType, int bookId) {
        if (bookType == 28) {
            return new CartoonChapterLoader(bookType, bookId);
        }
        return new AlbumDownloadLogic(bookType, bookId);
    }
}
