/*
 * Keeps, per book path, an ordered map from page index to a page URL, and persists it to one text
 * file per book and account user name, with lines of the form index###url. loadBook fills the map
 * from that file but skips pages whose paint file already exists, so only pages not yet on disk
 * come back. saveBook rewrites the whole file from the map, or deletes it when the book has no
 * pages. The instance is a lazily created singleton.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 书籍页缓存
 */
public class PaintCache {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PaintCache instance;
    private static final String SEPARATOR = "###";

    private ConcurrentHashMap<String, LinkedHashMap<Integer, String>> pagesByBook = new ConcurrentHashMap<>();

    private PaintCache() {
    }

    public static PaintCache getInstance() {
        if (instance == null) {
            synchronized (PaintCache.class) {
                if (instance == null) {
                    instance = new PaintCache();
                }
            }
        }
        return instance;
    }

    public void removeBook(String bookPath) {
        pagesByBook.remove(bookPath);
        // Saving after the removal finds no pages, so this deletes the book's file.
        saveBook(bookPath);
    }

    public void loadBook(String bookPath) {
        // Must match the path built in saveBook; a missing file surfaces as an IOException and
        // leaves the map unchanged.
        String path = PATH.getPaintHeadURLDir() + "icu_" + bookPath + "_" + Account.getInstance().getUserName();
        File file = new File(path);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            String line;
            while ((line = in.readLine()) != null) {
                if (STR.isEmptyNull(line)) {
                    continue;
                }
                // {key,value}对应pageIndex 与url
                String[] value = line.split(SEPARATOR);
                if (value.length == 2) {
                    int pageIndex = Integer.parseInt(value[0]);
                    String url = value[1];
                    String filePath = PATH.getPaintPath(bookPath, String.valueOf(pageIndex));
                    if (FILE.isExist(filePath)) {
                        continue;
                    }
                    putPage(bookPath, pageIndex, url);
                }
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void flushBook(String bookPath) {
        saveBook(bookPath);
    }

    public void restoreBook(String bookPath) {
        loadBook(bookPath);
    }

    public LinkedHashMap<Integer, String> getPages(String bookPath) {
        // Returns null when the book was never loaded or put, and returns the live map rather than
        // a copy.
        return pagesByBook.get(bookPath);
    }

    public String getPage(String bookPath, int pageIndex) {
        if (pagesByBook.containsKey(bookPath)) {
            // An unknown book gives an empty string, but a known book with a missing page gives
            // null.
            return pagesByBook.get(bookPath).get(pageIndex);
        }
        return "";
    }

    public void removePage(String bookPath, int pageIndex) {
        LinkedHashMap<Integer, String> pages = null;
        if (pagesByBook.containsKey(bookPath)) {
            pages = pagesByBook.get(bookPath);
        }
        if (pages != null) {
            pages.remove(pageIndex);
        }
    }

    public void putPage(String bookPath, int pageIndex, String value) {
        if (STR.isEmptyNull(value)) {
            return;
        }
        LinkedHashMap<Integer, String> pages = null;
        if (!pagesByBook.containsKey(bookPath)) {
            pages = new LinkedHashMap<>();
            pagesByBook.put(bookPath, pages);
        } else {
            pages = pagesByBook.get(bookPath);
        }
        // The first value stored for an index wins and later puts for it are ignored; insertion
        // order also sets the order saveBook writes.
        if (!pages.containsKey(pageIndex)) {
            pages.put(pageIndex, value);
        }
    }

    public void saveBook(String bookPath) {
        String dir = PATH.getPaintHeadURLDir();
        String path = dir + "icu_" + bookPath + "_" + Account.getInstance().getUserName();
        if (!FILE.isDirExist(dir)) {
            FILE.createDir(dir);
        }
        LinkedHashMap<Integer, String> pages = pagesByBook.get(bookPath);
        // Writes entries in insertion order; an absent or empty map deletes the file instead of
        // leaving an empty one.
        if (pages != null && pages.size() > 0) {
            File file = new File(path);
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new FileWriter(file));
                file.createNewFile();
                for (Map.Entry<Integer, String> entry : pages.entrySet()) {
                    out.write(entry.getKey() + SEPARATOR + entry.getValue());
                    out.newLine();
                }
            } catch (IOException ex) {
            } finally {
                FILE.close(out);
            }
        } else {
            FILE.delete(path);
        }
    }
}
