package com.torbedor.iReader.read.ui.manager;

import java.util.HashMap;
import java.util.Map;

/** Whether a paid chapter's end shows an ad slot, as its order said (by book and chapter). */
public class LannoRiaManager {
    private static final LannoRiaManager INSTANCE = new LannoRiaManager();
    private final Map<String, Boolean> showAd = new HashMap<>();

    public static LannoRiaManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateShowAd(boolean show, int bookId, int chapterId) {
        showAd.put(bookId + "_" + chapterId, show);
    }

}
