/*
 * Runs the whole book-list flow against the HTTP API. It saves an account and a shelf folder,
 * creates a list from the folder, and drives the detail, share, add-book and supplementary-books
 * screens. It then creates a list by name and adds a book to it. Background results are awaited
 * with a helper that polls and drains the main looper. Server state is read through myLists, which
 * calls the "my lists" endpoint synchronously. Each screen is built from the intent the previous
 * one started, so the steps only work in the order written.
 */
package com.torbedor.iReader.online.ui.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.dj.guaman.R;
import com.dj.guaman.api.BookApi;
import com.dj.guaman.api.PagedResult;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivityBookListCreaterTest {

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds in all. Each pass idles the
     * main looper so callbacks posted by background work get to run. The test fails if the
     * condition is still false at the end.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Fetches the account's lists in one synchronous call with paged parameters 0 and 20. The
     * listener stores the reply text in a one-slot array because a lambda cannot assign a local.
     * The parsed data may be null, which the caller checks.
     */
    private static BookListBean[] myLists() throws Exception {
        String[] reply = new String[1];
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, data) -> reply[0] = (String) data);
        channel.getUrlStringSync(BookApi.getMyListUrl(2), Util.getUrledParamStr(BookApi.buildPagedParams(0, 20)).getBytes("UTF-8"));
        PagedResult<BookListBean[]> mine = new BookApi().parseBookListResult(reply[0], "");
        return mine.data;
    }

    /**
     * A shelf folder's store books make a list, whose detail opens: its books page by page, the
     * books others read, share, and adding a book reloads it. A list named by the user goes on to
     * adding books, and a book found there is added to it.
     */
    @Test
    public void listsFromFolderAndByNameWithAddedBook() throws Exception {
        // Saves account info so that the list calls below are made as a logged-in user.
        Account.getInstance().saveAccountInfo(null, "reader8", "1", "读者", "", "t8", "");
        // Two shelf books with store IDs 10001 and 10003 go into the same folder, so a list made
        // from that folder should hold two books.
        for (int id : new int[]{10001, 10003}) {
            BookItem book = new BookItem(PATH.getBookDir() + id + ".txt");
            book.mBookID = id;
            book.mClass = DBAdapter.SHELF_CLASS;
            BookShelfManager.getInstance().moveIntoFolder(DBAdapter.getInstance().insertBook(book), "武侠");
        }
        // Moving the folder first in the order puts it at row 0 of the creater's folder list,
        // which the next lines rely on.
        DBAdapter.getInstance().pushFolderToFirstOrder("武侠");

        Intent auto = new Intent().putExtra(ActivityBookListCreater.EXTRA_CREATE_TYPE, ActivityBookListCreater.CREATE_TYPE_AUTO);
        ActivityBookListCreater creater = Robolectric.buildActivity(ActivityBookListCreater.class, auto).setup().get();
        ListView folders = creater.findViewById(R.id.book_list__create_book_list_view__folder_list);
        assertEquals("武侠", folders.getAdapter().getItem(0));
        // The row is built straight from the adapter, and clicking its create button starts making
        // a list from that folder.
        View row = folders.getAdapter().getView(0, null, folders);
        row.findViewById(R.id.book_list__create_book_list__auto_create_item_create_button).performClick();
        // The creater finishes once the request is sent. The server is then polled until exactly
        // one list exists, with two books and the folder's name. Any exception from the fetch
        // counts as not done yet.
        await(creater::isFinishing);
        await(() -> {
            try {
                BookListBean[] lists = myLists();
                return lists != null && lists.length == 1 && lists[0].count == 2 && "武侠".equals(lists[0].name);
            } catch (Exception e) {
                return false;
            }
        });

        // The list made from the folder opens its detail: its books, then the store's other books.
        Intent page = shadowOf(creater).getNextStartedActivity();
        // The intent the creater started opens the new list's detail page.
        ActivityDetailEdit detail = Robolectric.buildActivity(ActivityDetailEdit.class, page).setup().get();
        ListView books = detail.findViewById(R.id.listView_lv);
        // The footer shows up once the page has loaded. The list's adapter wraps headers and
        // footers, so the book count is read from the wrapped adapter.
        await(() -> books.getFooterViewsCount() == 1);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) books.getAdapter();
        // Row 0 shows the first book's title and author joined by two spaces.
        assertEquals("山河旧梦  林青", ((TextView) rows.getView(0, null, books)).getText().toString());
        assertEquals(2, rows.getWrappedAdapter().getCount());
        // Position 2 is past the two list books; it holds the block of books other readers read,
        // which has two children.
        ViewGroup others = rows.getView(2, null, books).findViewById(R.id.booklist_replenish_book_lv);
        assertEquals("星海之约  苏遥", ((TextView) others.getChildAt(0)).getText().toString());
        assertEquals(2, others.getChildCount());
        // The list id from the server is the expected id in the share text. The share click starts
        // a chooser whose EXTRA_INTENT carries that text, with the id given as both booklistId and
        // id.
        String id = myLists()[0].id;
        detail.findViewById(R.id.booklist_share_tv).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("booklistId=" + id + "&id=" + id + "&act=share"));
        // Advances the main looper by one second so delayed posts from the share step run before
        // the add-book click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.booklist_add_book_tv).performClick();
        Intent add = shadowOf(detail).getNextStartedActivity();
        ActivityBookListAddBook adding = Robolectric.buildActivity(ActivityBookListAddBook.class, add).setup().get();
        // A store search yields one hit. Clicking it adds the book, after which that row's text
        // ends with the "added" string.
        adding.search("云上");
        ListView addable = findList(adding.getWindow().getDecorView());
        await(() -> addable.getAdapter().getCount() == 1);
        addable.performItemClick(null, 0, 0);
        await(() -> ((String) addable.getAdapter().getItem(0)).endsWith(adding.getString(R.string.book_list_add_book_added)));
        // Passing the add-book result back to the detail makes it reload. Its adapter now counts
        // four rows, three books plus the footer, and the added book sits at position 2.
        shadowOf(detail).receiveResult(add, 0, null);
        ListView reloaded = detail.findViewById(R.id.listView_lv);
        await(() -> reloaded.getFooterViewsCount() == 1 && reloaded.getAdapter().getCount() == 4);
        assertEquals("云上书院  江离", ((TextView) reloaded.getAdapter().getView(2, null, reloaded)).getText().toString());
        // All supplementary books, on their own page.
        Intent more = new Intent().putExtra("bookListId", id).putExtra("totalCount", 1);
        ListView all = Robolectric.buildActivity(ActivityDetailReplenishMore.class, more).setup().get().findViewById(R.id.booklist_lv);
        await(() -> ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter().getCount() == 1);

        // The same intent is reused. Typing a name and sending the IME done action creates a list
        // by that name and moves straight on to adding books.
        ActivityController<ActivityBookListCreater> named = Robolectric.buildActivity(ActivityBookListCreater.class, auto).setup();
        EditText name = named.get().findViewById(R.id.book_list__create_manipulative__input_view);
        name.setText("夜读");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits until some activity has been started, then checks that it is the add-book screen.
        await(() -> shadowOf(named.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(named.get()).getNextStartedActivity();
        assertEquals(ActivityBookListAddBook.class.getName(), next.getComponent().getClassName());
        ActivityBookListAddBook adder = Robolectric.buildActivity(ActivityBookListAddBook.class, next).setup().get();
        adder.search("星海");
        ListView found = findList(adder.getWindow().getDecorView());
        await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        await(() -> ((String) found.getAdapter().getItem(0)).endsWith(adder.getString(R.string.book_list_add_book_added)));
        // The list made by name is the second one the server returns, and it holds the one book
        // just added.
        BookListBean[] lists = myLists();
        assertEquals("夜读", lists[1].name);
        assertEquals(1, lists[1].count);
    }

    /**
     * Searches depth-first for the first ListView under view, visiting children in order. Returns
     * null when none is found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
