/*
 * Loads the chapter-list file as bytes, then turns its JSON into a ParserPaints: book fields from
 * attr, and one CartoonPaint per entry of chapters, marked free when its id is in freecp.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.tools.FILE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a comic's saved chapter list, in the form PaintListUpdater.buildPaintListJson writes
 * and the chapter list request answers.
 */
public class PaintListParser {

    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // Sized by the length measured before opening; the loop keeps reading because one read may
        // return fewer bytes than asked, and it stops early at end of stream.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            FILE.close(in);
        }
        return data;
    }

    public static ParserPaints parse(byte[] data) throws JSONException {
        JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        // attr and its bookId are required and throw when absent; the other fields fall back to
        // empty or 0.
        JSONObject attr = json.getJSONObject("attr");
        ParserPaints paints = new ParserPaints();
        paints.mCartoonId = attr.getString("bookId");
        paints.mCartoonName = attr.optString("bookName");
        paints.mCartoonAuthor = attr.optString("author");
        paints.mCartoonTotalPaint = attr.optInt("totalcp");
        paints.mCartoonStatus = attr.optString("cs");
        paints.mVersion = attr.optInt("version");
        paints.timeStamp = attr.optLong("timestamp");
        JSONArray free = json.optJSONArray("freecp");
        JSONArray chapters = json.optJSONArray("chapters");
        // With no chapters array the result has the book fields and no chapters.
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            JSONObject chapter = chapters.getJSONObject(i);
            CartoonPaint paint = new CartoonPaint(paints.mCartoonId, chapter.getInt("id"),
                    chapter.optString("chapterName"), chapter.optInt("size"));
            // Each chapter is checked against every free id; e.g. freecp [1, 3] marks chapters 1
            // and 3 free and leaves chapter 2 not free.
            for (int j = 0; free != null && j < free.length(); j++) {
                if (free.getInt(j) == paint.mPaintId) {
                    paint.isFree = true;
                }
            }
            paints.add(paint);
        }
        return paints;
    }
}
