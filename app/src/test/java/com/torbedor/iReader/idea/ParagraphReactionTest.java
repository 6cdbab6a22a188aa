/*
 * Tests paragraph emoji reactions across accounts. The emoji config is parsed into a static list,
 * then ChapterPresenter instances built under different logged-in accounts load and send reactions
 * for book 4711. Loads arrive through callbacks, so each one is awaited by idling the main looper.
 * Server counts are read through a new presenter each time, because a presenter keeps a chapter's
 * paragraphs once loaded. The order of account switches and sends fixes the expected numbers: A
 * picks emoji 2, then B picks 1 and replaces it with 2.
 */
package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ParagraphReactionTest {

    /**
     * Polls up to 250 times, 20 ms apart (about 5 seconds), idling the main looper so posted
     * results arrive; on timeout it simply returns.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Turns the callback form of loadParagraphExpressions into a blocking call; the result is null
     * if nothing arrived in time.
     */
    private static ParagraphExpression load(ChapterPresenter presenter, int chapter, int paragraph) throws InterruptedException {
        AtomicReference<ParagraphExpression> loaded = new AtomicReference<>();
        presenter.loadParagraphExpressions(chapter, paragraph, loaded::set);
        idleUntil(() -> loaded.get() != null);
        return loaded.get();
    }

    /** How many readers picked the emoji on paragraph 7 of chapter 3, as the server tells a fresh reader page. */
    private static int countOf(BookItem book, int emojiId) {
        try {
            // A new presenter holds no cached chapter, so the count reflects what the server now
            // returns.
            return load(new ChapterPresenter(book), 3, 7).getEmojiNum(emojiId).clickNum;
        } catch (InterruptedException e) {
            // -1 never equals an expected count, so an interrupted read keeps idleUntil polling.
            return -1;
        }
    }

    /** A reader's emoji on a paragraph reaches the others; a second pick replaces the first. */
    @Test
    public void reactionsOfReadersAreCountedByParagraph() throws Exception {
        // The entry with id 0 is dropped, leaving two emojis in list order: id 1, then id 2.
        ParagraphEmoji.parseEmojiConfig(new JSONArray("[{\"id\":1,\"desc\":\"赞\",\"icon\":\"/static/emoji/1.png\"},"
                + "{\"id\":2,\"desc\":\"好笑\",\"icon\":\"/static/emoji/2.png\"},{\"id\":0,\"desc\":\"none\"}]"));
        assertEquals(2, ParagraphEmoji.getEmojiList().size());
        ParagraphEmoji like = ParagraphEmoji.getEmojiList().get(0);
        ParagraphEmoji funny = ParagraphEmoji.getEmojiList().get(1);
        // The wait lets both emojis become valid before a bitmap is checked.
        idleUntil(() -> like.isValid() && funny.isValid());
        assertNotNull(like.getBitmap());

        BookItem book = new BookItem();
        book.mBookID = 4711;
        Account.getInstance().saveAccountInfo(null, "reader_a", "1", "A", "", "token", "zy");
        ChapterPresenter a = new ChapterPresenter(book);
        ParagraphExpression seenByA = load(a, 3, 7);
        // A reader who has not reacted has active id 0 and no active count.
        assertEquals(0, seenByA.mActiveEmojiId);
        assertNull(seenByA.getActiveEmojiNum());
        a.sendParagraphExpression(seenByA, funny);

        Account.getInstance().saveAccountInfo(null, "reader_b", "1", "B", "", "token", "zy");
        ChapterPresenter b = new ChapterPresenter(book);
        // A's send completes in the background; polling with new presenters waits until the server
        // counts one pick of emoji 2.
        idleUntil(() -> countOf(book, 2) == 1);
        ParagraphExpression seenByB = load(b, 3, 7);
        assertEquals(1, seenByB.getEmojiNum(2).clickNum);
        // clickNum counts every reader's pick, while userNum stays 0 because the pick was A's, not
        // B's.
        assertEquals(0, seenByB.getEmojiNum(2).userNum);
        assertEquals(funny, seenByB.getEmojiNum(2).mEmoji);
        // another paragraph of the same chapter comes from the cache, empty
        assertEquals(0, load(b, 3, 8).getEmojiNum(2).clickNum);

        // B's second pick replaces the first: emoji 1 goes back to 0 while emoji 2 reaches 2 (A's
        // and B's), and B's own share is 1.
        b.sendParagraphExpression(seenByB, like);
        idleUntil(() -> countOf(book, 1) == 1);
        b.sendParagraphExpression(seenByB, funny);
        idleUntil(() -> countOf(book, 2) == 2);
        ParagraphExpression again = load(new ChapterPresenter(book), 3, 7);
        assertEquals(2, again.mActiveEmojiId);
        assertEquals(2, again.getActiveEmojiNum().clickNum);
        assertEquals(1, again.getActiveEmojiNum().userNum);
        assertEquals(0, again.getEmojiNum(1).clickNum);
        // Paragraph 9 was never loaded, so with false the lookup gives null.
        assertTrue(b.getParagraphExpression(3, 9, false) == null);
    }
}
