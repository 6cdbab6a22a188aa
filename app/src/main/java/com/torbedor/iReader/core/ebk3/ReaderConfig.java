package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;

/** How the reader fetches ahead: as many chapters as the serial-book queue downloads ahead. */
public class ReaderConfig {
    private static final ReaderConfig INSTANCE = new ReaderConfig();

    public static ReaderConfig getInstance() {
        return INSTANCE;
    }

    public int getPreloadCount() {
        return NormeZaQueue.getInstance().getDownloadCount();
    }
}
