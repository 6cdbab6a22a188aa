package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;

/** How many chapters of a serial book a pack fetches at once: as many as the queue downloads ahead. */
public class ChapterCountManager {

    public int getCachedChapterCount() {
        return NormeZaQueue.getInstance().getDownloadCount();
    }
}
