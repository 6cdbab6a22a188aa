/*
 * Keeps a two-level cache of reactions, by chapter id and then paragraph id. The fetch of the
 * chapter being read fills the cache, and getParagraphExpression reads from it.
 * loadParagraphExpressions answers at once when the chapter is cached; otherwise it fetches the
 * chapter first, answers on the UI thread, and falls back to an empty set when the fetch stored
 * nothing. Cache access locks on the presenter, but HTTP callbacks and listeners run outside that
 * lock. Once release is called, HTTP events are ignored, and onDestroy releases before it clears
 * the cache.
 */
package com.torbedor.iReader.idea;

import android.util.SparseArray;
import android.view.View;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The readers' reactions on the paragraphs of the book open in the reader. The chapter that is
 * read is fetched ahead from the idea server; a paragraph's reactions come from that cache, or
 * are fetched when the chapter is not there yet. The user's pick is sent back.
 */
public class ChapterPresenter {
    /**
     * Zero when no book item is given; with an id of 0 or less, nothing is fetched or sent.
     */
    private final int bookId;
    /** chapter id -> paragraph id -> reactions. */
    private final SparseArray<SparseArray<ParagraphExpression>> chapters = new SparseArray<>();
    /**
     * Holds -1 until a chapter is set and again after reset, so that onChapterChanged(0) still
     * fetches.
     */
    private int chapterIndex = -1;
    /**
     * Only release sets this and nothing clears it, so it stays set even after reset.
     */
    private boolean released;
    /** The reading screen's presenter the reactions belong to. */
    private BookBrowserPresenter presenter;

    public ChapterPresenter(BookItem bookItem) {
        bookId = bookItem == null ? 0 : bookItem.mBookID;
    }

    /** The reactions of the paragraph; with create, a paragraph without any gets an empty set. */
    public synchronized ParagraphExpression getParagraphExpression(int chapterId, int paragraphId, boolean create) {
        SparseArray<ParagraphExpression> paragraphs = chapters.get(chapterId);
        // Without create, a missing chapter or paragraph gives null and the cache is left as it
        // is; with create, both levels are added on demand.
        if (paragraphs == null) {
            if (!create) {
                return null;
            }
            paragraphs = new SparseArray<>();
            chapters.put(chapterId, paragraphs);
        }
        ParagraphExpression expression = paragraphs.get(paragraphId);
        if (expression == null && create) {
            expression = new ParagraphExpression(chapterId, paragraphId);
            paragraphs.put(paragraphId, expression);
        }
        return expression;
    }

    public void loadParagraphExpressions(final int chapterId, final int paragraphId, final OnParagraphExpressionLoadListener listener) {
        boolean loaded;
        // The lock is dropped before the listener runs. A cache hit answers on the caller's
        // thread; after a fetch the answer comes on the UI thread.
        synchronized (this) {
            loaded = chapters.get(chapterId) != null;
        }
        if (loaded) {
            listener.onExpressionLoaded(getParagraphExpression(chapterId, paragraphId, true));
            return;
        }
        // Each call that misses the cache starts its own request, so two misses for one chapter
        // fetch it twice.
        fetchChapter(chapterId, new Runnable() {
            @Override
            public void run() {
                boolean fetched;
                synchronized (ChapterPresenter.this) {
                    fetched = chapters.get(chapterId) != null;
                }
                // A failed or refused fetch leaves the chapter absent, so the listener gets a
                // fresh empty set that is not put in the cache.
                listener.onExpressionLoaded(fetched ? getParagraphExpression(chapterId, paragraphId, true)
                        : new ParagraphExpression(chapterId, paragraphId));
            }
        });
    }

    public void sendParagraphExpression(ParagraphExpression expression, ParagraphEmoji emoji) {
        // A missing expression or emoji, or a book without a positive id, sends nothing. The reply
        // is not read, and the cached counts are not changed here.
        if (expression == null || emoji == null || bookId <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("bookId", String.valueOf(bookId));
        params.put("chapterId", String.valueOf(expression.mChapterId));
        params.put("paragraphId", String.valueOf(expression.mParagraphId));
        params.put("emojiId", String.valueOf(emoji.id));
        params.put("usr", PluginRely.getUserName());
        new HttpChannel().getUrlString(URL.URL_PARAGRAPH_EMOJI, params);
    }

    public void bindPresenter(BookBrowserPresenter presenter) {
        this.presenter = presenter;
    }

    /** The chapter being read (its index; the server counts chapters from 1). */
    public void setChapterIndex(int index) {
        // For example, index 4 fetches server chapter 5; a negative index only records the
        // position.
        chapterIndex = index;
        if (index >= 0) {
            fetchChapter(index + 1, null);
        }
    }

    public void onChapterChanged(int index) {
        // A repeated call for the same index does nothing; after reset, the -1 makes any index
        // count as new.
        if (index != chapterIndex) {
            setChapterIndex(index);
        }
    }

    public synchronized void reset() {
        chapters.clear();
        chapterIndex = -1;
    }

    public void release() {
        released = true;
    }

    public void onDestroy() {
        release();
        reset();
    }

    /**
     * done runs on the UI thread: at once when there is no book id, or after a finished or failed
     * request; other events do not run it.
     */
    private void fetchChapter(final int chapterId, final Runnable done) {
        if (bookId <= 0) {
            if (done != null) {
                PluginRely.runOnUiThread(done);
            }
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((c, event, data) -> {
            // After release, every event is dropped and done never runs.
            if (released) {
                return;
            }
            if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                try {
                    JSONObject json = new JSONObject((String) data);
                    // Only code 0 stores the chapter. If body is missing, getJSONObject throws and
                    // the chapter stays unloaded; a body without paragraphs stores an empty
                    // chapter, which then counts as loaded.
                    if (json.optInt("code", -1) == 0) {
                        putChapter(chapterId, json.getJSONObject("body").optJSONObject("paragraphs"));
                    }
                } catch (Exception e) {
                    // an unreadable answer leaves the chapter unloaded
                }
            }
            if (done != null && (event == AbsHttpChannel.EVENT_ON_FINISH_STRING || event == AbsHttpChannel.EVENT_ON_ERROR)) {
                PluginRely.runOnUiThread(done);
            }
        });
        channel.getUrlString(URL.URL_PARAGRAPH_EMOJI + "?bookId=" + bookId + "&chapterId=" + chapterId
                + "&usr=" + PluginRely.getUserName());
    }

    /** paragraphs: {paragraphId: {"active": the user's emoji id, "emojis": {emojiId: [clicks, the user's]}}}. */
    private synchronized void putChapter(int chapterId, JSONObject paragraphs) {
        // The whole chapter is built before it is stored, and it replaces any earlier map for that
        // chapter, including empty entries made by getParagraphExpression with create.
        SparseArray<ParagraphExpression> chapter = new SparseArray<>();
        Iterator<String> ids = paragraphs == null ? null : paragraphs.keys();
        while (ids != null && ids.hasNext()) {
            String id = ids.next();
            JSONObject item = paragraphs.optJSONObject(id);
            // A non-numeric id or an entry that is not an object throws out of putChapter; the
            // caller's catch then leaves the chapter unloaded.
            ParagraphExpression expression = new ParagraphExpression(chapterId, Integer.parseInt(id));
            expression.mActiveEmojiId = item.optInt("active");
            JSONObject emojis = item.optJSONObject("emojis");
            Iterator<String> emojiIds = emojis == null ? null : emojis.keys();
            while (emojiIds != null && emojiIds.hasNext()) {
                String emojiId = emojiIds.next();
                ParagraphExpression.EmojiNum num = expression.getEmojiNum(Integer.parseInt(emojiId));
                // For example, "7": [12, 1] gives emoji 7 a click count of 12 and a user count of
                // 1; a short array reads 0 for each missing entry.
                num.clickNum = emojis.optJSONArray(emojiId).optInt(0);
                num.userNum = emojis.optJSONArray(emojiId).optInt(1);
            }
            chapter.put(expression.mParagraphId, expression);
        }
        chapters.put(chapterId, chapter);
    }

    public interface OnParagraphExpressionClickListener {
        void onExpressionClick(View view, ParagraphExpression expression, ParagraphEmoji emoji);
    }

    public interface OnParagraphExpressionLoadListener {
        void onExpressionLoaded(ParagraphExpression expression);
    }
}
