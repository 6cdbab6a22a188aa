package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.dj.qinxian.db2.ServerIdeaNumDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Syncs a book's public notes with the idea server (URL_IDEA_SYNC): it sends the user's public
 * notes of the chapters marked in the store, and asks how many public notes other readers left at
 * each paragraph of the chapter and those beside it. Only a store book (a book id) of a logged-in
 * user syncs, and only while syncing is on.
 */
public class IdeaNetworkSync {
    private static final String TAG = "IdeaNetworkSync";
    /** No chapter's counts: only the notes that wait are sent. */
    public static final int TYPE_ALL = -1;

    private BookItem bookItem;
    private boolean syncing;

    public IdeaNetworkSync(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /**
     * Sends the waiting notes and, unless chapterId is TYPE_ALL, fetches the counts of the chapters
     * around it not yet loaded (all of them when force). The callback hears the chapters fetched,
     * on the main thread; a failure is not told.
     */
    public void fetchIdeas(final IdeaSyncManager.Store store, int chapterId, boolean force,
                           final IdeaManager.IdIdeaCallback callback, boolean fromCache) {
        final String user = Account.getInstance().getUserName();
        if (!syncing || bookItem == null || bookItem.mBookID <= 0 || TextUtils.isEmpty(user)) {
            return;
        }
        final ArrayList<Integer> chapters = new ArrayList<>();
        if (chapterId != TYPE_ALL) {
            for (int c = Math.max(1, chapterId - 1); c <= chapterId + 1; c++) {
                if (force || !store.isLoaded(c)) {
                    chapters.add(c);
                }
            }
        }
        final ArrayList<Integer> pending = store.getPendingChapters();
        if (chapters.isEmpty() && pending.isEmpty()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(IdeaKeys.BOOK_ID, String.valueOf(bookItem.mBookID));
        params.put(IdeaKeys.USR, user);
        params.put(IdeaKeys.CHAPTER_IDS, TextUtils.join(",", chapters));
        params.put(IdeaKeys.DATA, buildNotes(pending).toString());
        PluginRely.addSignParam(params);
        PluginRely.postUrlString(false, URL.appendURLParam(URL.URL_IDEA_SYNC), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... objects) {
                if (event != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    if (json.optInt(IdeaKeys.CODE, -1) != 0) {
                        LOG.E(TAG, "sync refused: " + json.optString(IdeaKeys.MSG));
                        return;
                    }
                    store.clearPending(pending);
                    store.setCounts(chapters, parseCounts(json.getJSONObject(IdeaKeys.BODY).optJSONObject(IdeaKeys.CHAPTER_COUNTS)));
                } catch (Exception e) {
                    LOG.E(TAG, "sync answer", e);
                    return;
                }
                if (callback != null && !chapters.isEmpty()) {
                    IreaderApplication.getInstance().getHandler().post(() -> callback.onIdsLoaded(true, chapters));
                }
            }
        }, null, Util.getUrledParamStr(params));
    }

    /** The user's public notes of each chapter: [{chapterId, body: [note...]}]. */
    private JSONArray buildNotes(ArrayList<Integer> chapters) {
        JSONArray data = new JSONArray();
        if (chapters.isEmpty()) {
            return data;
        }
        ArrayList<BookHighLight> highLights = DBAdapter.getInstance().queryHighLightList(bookItem.mID);
        try {
            for (Integer chapter : chapters) {
                JSONArray notes = new JSONArray();
                for (BookHighLight h : highLights) {
                    if (h.getChapterId() != chapter || h.isPrivate() || TextUtils.isEmpty(h.remark)) {
                        continue;
                    }
                    notes.put(new JSONObject()
                            .put(IdeaKeys.UNIQUE_CHECK, h.unique)
                            .put(ServerIdeaNumDao.GROUP_ID, h.getParagraphId())
                            .put(IdeaKeys.POSITION_START, h.positionS)
                            .put(IdeaKeys.POSITION_END, h.positionE)
                            .put(IdeaKeys.SUMMARY, h.summary)
                            .put(IdeaKeys.REMARK, h.remark)
                            .put(IdeaKeys.CHAPTER_NAME, h.chapterName)
                            .put(IdeaKeys.MARK_TIME, h.style));
                }
                data.put(new JSONObject().put(IdeaKeys.CHAPTER_ID, chapter).put(IdeaKeys.BODY, notes));
            }
        } catch (org.json.JSONException e) {
            LOG.E(TAG, "notes", e);
        }
        return data;
    }

    /** {"3": {"12.0": 2}} -> chapter -> paragraph -> count. */
    private static ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> parseCounts(JSONObject json) {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> counts = new ConcurrentHashMap<>();
        if (json == null) {
            return counts;
        }
        for (Iterator<String> c = json.keys(); c.hasNext(); ) {
            String chapter = c.next();
            JSONObject paragraphs = json.optJSONObject(chapter);
            ConcurrentHashMap<Double, Integer> map = new ConcurrentHashMap<>();
            for (Iterator<String> p = paragraphs.keys(); p.hasNext(); ) {
                String paragraph = p.next();
                map.put(Double.parseDouble(paragraph), paragraphs.optInt(paragraph));
            }
            counts.put(Integer.parseInt(chapter), map);
        }
        return counts;
    }

    public void setSyncing(boolean enable) {
        syncing = enable;
    }

    public void destroy(int type) {
        syncing = false;
        bookItem = null;
    }
}
