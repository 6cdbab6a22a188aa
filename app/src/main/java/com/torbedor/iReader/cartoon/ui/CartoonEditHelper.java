package com.torbedor.iReader.cartoon.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chapters chosen in a list's edit mode, by the list's key (the download list uses
 * "Cartoon_Download_Edit"); a deleted chapter leaves the choice.
 */
public class CartoonEditHelper {
    private static final Map<String, List<Integer>> sChosen = new HashMap<>();

    public static synchronized void setChosen(String key, int chapterId, boolean chosen) {
        List<Integer> list = sChosen.get(key);
        if (list == null) {
            list = new ArrayList<>();
            sChosen.put(key, list);
        }
        list.remove(Integer.valueOf(chapterId));
        if (chosen) {
            list.add(chapterId);
        }
    }

    public static synchronized boolean isChosen(String key, int chapterId) {
        List<Integer> list = sChosen.get(key);
        return list != null && list.contains(chapterId);
    }

    public static synchronized void removeChapter(String key, int chapterId) {
        setChosen(key, chapterId, false);
    }

    public static synchronized void clear(String key) {
        sChosen.remove(key);
    }
}
