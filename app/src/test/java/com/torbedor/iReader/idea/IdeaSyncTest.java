/*
 * Tests idea syncing across two accounts on one device. A writer saves one public and one private
 * note on the same paragraph, then closes its manager so public notes upload. A second account
 * then fetches chapter counts for a book with the same mBookID. Account's current user,
 * DBAdapter's book table and the local idea store are shared state, so the order matters: the
 * second saveRegisterInfo must switch the user before the reader's manager is built. A third
 * manager on the same book then checks that counts come back from the cache.
 */
package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class IdeaSyncTest {

    /**
     * Inserts a book row and keeps the returned row id in mID; both test books share mBookID 9301,
     * so what the writer uploads is what the reader's book is counted against.
     */
    private static BookItem book(String path) {
        BookItem book = new BookItem();
        book.mFile = path;
        book.mName = "Idea book";
        book.mBookID = 9301;
        book.mID = DBAdapter.getInstance().insertBook(book);
        return book;
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each turn so
     * results posted there are delivered; on timeout it returns quietly and the next assertion
     * reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A public note reaches the idea server when the book closes and is counted for another reader; a private one stays on the device. */
    @Test
    public void publicNotesAreCountedForOtherReaders() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "ideaWriter", "1", "", "", "", "", 0);
        BookItem mine = book("/sdcard/a.txt");
        IdeaManager writer = new IdeaManager(mine);
        writer.setSyncing(true);
        // Saves type 2 first, then type 1; the remarks mark type 2 as shared and type 1 as
        // private, both on chapter 2, paragraph 5.
        for (int type = 2; type >= 1; type--) {
            BookHighLight note = new BookHighLight();
            note.remark = type == 2 ? "shared thought" : "private thought";
            note.unique = "u" + type;
            note.mIdea = new ParagraphIdeaBean();
            note.mIdea.chapterId = 2;
            note.mIdea.paragraphId = 5;
            note.mIdea.noteType = type;
            writer.saveIdea(note, false, null);
        }
        // The writer's own count includes both the public and the private note.
        assertEquals(2, writer.countIdeasAt(2, 5, null));
        // destroy starts the upload; the wait ends once NoteDao has no pending chapters left for
        // book 9301.
        writer.destroy(0);
        waitFor(() -> com.dj.qinxian.db2.NoteDao.getInstance().queryChapters(9301).isEmpty());
        assertTrue(com.dj.qinxian.db2.NoteDao.getInstance().queryChapters(9301).isEmpty());

        Account.getInstance().saveRegisterInfo("", "", null, "ideaReader", "1", "", "", "", "", 0);
        BookItem theirs = book("/sdcard/b.txt");
        IdeaManager reader = new IdeaManager(theirs);
        reader.setSyncing(true);
        ArrayList<Integer> fetched = new ArrayList<>();
        // With syncing on, refreshIdeas asks the server and reports chapter ids that have ideas;
        // here three chapters come back around chapter 2.
        reader.refreshIdeas(2, (ok, chapters) -> fetched.addAll(chapters));
        waitFor(() -> !fetched.isEmpty());

        assertEquals("[1, 2, 3]", fetched.toString());
        // Only the public note is counted for the other reader, and paragraph 6 has none.
        assertEquals(1, reader.countIdeasAt(2, 5, null));
        assertEquals(0, reader.countIdeasAt(2, 6, null));
        // the counts are kept in idea.db for the next opening
        IdeaManager again = new IdeaManager(theirs);
        ArrayList<Integer> cached = new ArrayList<>();
        again.refreshIdeas(2, (ok, chapters) -> cached.addAll(chapters));
        assertEquals("[2]", cached.toString());
        assertEquals(1, again.countIdeasAt(2, 5, null));
    }
}
