/*
 * Tests the comic reader for comic 7001 against the stub backend. open starts the reader through
 * CartoonTool and builds the activity from the captured intent. shows requires the page label to
 * match and the matching pager child to hold the stub's 120-px-wide bitmap. The tests cover
 * turning a page and resuming it from the shelf, loading a chapter picked from the list, and
 * reaching an unpaid chapter. open, shows and waitFor are shared with CartoonAutoOrderTest.
 */
package com.torbedor.iReader.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivityCartoonTest {
    /**
     * Used both as the book id queried in the database and as the comic id sent to the backend.
     */
    private static final int COMIC = 7001;

    /** The database of this test's app (work an earlier test left running may have opened that test's). */
    @Before
    @After
    public void closeDatabase() {
        // Closing before each test makes DBAdapter reopen on this test's app.
        DBAdapter.getInstance().close();
    }

    /**
     * Idles before sleeping, up to 1000 passes of 20 ms, about 20 s; the closing assertion fails
     * if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The controller is already resumed; callers must pause, stop and destroy it.
     */
    static ActivityController<ActivityCartoon> open(int chapter, int page) {
        CartoonTool.openCartoonDefault(COMIC, chapter, page);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCartoon.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityCartoon.class, intent).setup();
    }

    /**
     * pageNum has the form "index/total". For "2/3" the label must read "2/3", and the pager child
     * whose page index is 2 must hold a 120-px-wide bitmap; false if no child has that page.
     */
    static boolean shows(ActivityCartoon activity, String pageNum) {
        CartoonViewPager pager = activity.findViewById(R.id.cartoon_pager);
        if (!pageNum.equals(((TextView) activity.findViewById(R.id.cartoon_page_num)).getText().toString())) {
            return false;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            CartoonPageView view = (CartoonPageView) pager.getChildAt(i);
            // The instanceof check also rejects a child without the image view.
            if (view.getPage() != null && view.getPage().index == Integer.parseInt(pageNum.split("/")[0])
                    && view.findViewById(R.id.cartoon_viewpager_item_iv) instanceof android.widget.ImageView) {
                android.widget.ImageView image = view.findViewById(R.id.cartoon_viewpager_item_iv);
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120;
            }
        }
        return false;
    }

    @Test
    public void comicOpensTurnsPagesAndKeepsThePage() throws Exception {
        ActivityController<ActivityCartoon> first = open(1, 1);
        ActivityCartoon activity = first.get();
        waitFor(() -> shows(activity, "1/3"));
        assertEquals("第1话 出发", ((TextView) activity.findViewById(R.id.cartoon_title)).getText().toString());

        ((CartoonViewPager) activity.findViewById(R.id.cartoon_pager)).setCurrentItem(1);
        // Item 1 is the second page of the chapter.
        waitFor(() -> shows(activity, "2/3"));
        BookItem book = DBAdapter.getInstance().queryBookID(COMIC);
        assertNotNull(book);
        // parseReadPosition yields {chapter, page}, so {1, 2} means the turn was saved.
        assertArrayEquals(new int[]{1, 2}, CartoonTool.parseReadPosition(book.mReadPosition));
        // The first reader is torn down so the shelf opens a fresh one.
        first.pause().stop().destroy();

        // the comic is on the shelf, which opens it at the page kept
        new BookShelfFragment().openBook(BookShelfManager.toShelfBook(DBAdapter.getInstance().queryBookID(COMIC)));
        // openBook starts the reader through the application, so the intent is captured there.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ActivityCartoon> again = Robolectric.buildActivity(ActivityCartoon.class, intent).setup();
        waitFor(() -> shows(again.get(), "2/3"));
        again.pause().stop().destroy();
    }

    @Test
    public void chapterPickedInTheListReplacesThePagesShown() throws Exception {
        ActivityController<ActivityCartoon> controller = open(1, 1);
        ActivityCartoon activity = controller.get();
        waitFor(() -> shows(activity, "1/3"));

        // the chapter list opens chapter 2 in the reader already open
        CartoonTool.openCartoonDefault(COMIC, 2, 1);
        // newIntent hands the chapter to the reader already open instead of building a second
        // activity.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView title = activity.findViewById(R.id.cartoon_title);
        waitFor(() -> title.getText().toString().startsWith("第2话") && shows(activity, "1/3"));
        CartoonViewPager pager = activity.findViewById(R.id.cartoon_pager);
        // Null pages are empty slots; every loaded page must belong to chapter 2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            CartoonPaintHead.PaintPageInfo page = ((CartoonPageView) pager.getChildAt(i)).getPage();
            assertTrue(page == null || page.head.mChapID == 2);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void unpaidChapterShowsThePaywallAndNoPage() throws Exception {
        ActivityController<ActivityCartoon> controller = open(2, 3);
        ActivityCartoon activity = controller.get();
        waitFor(() -> shows(activity, "3/3"));

        // the item after the last page opens the next chapter, which is not paid
        CartoonViewPager pager = activity.findViewById(R.id.cartoon_pager);
        // Items 0 to 2 are the three pages, so item 3 is the one after the last page.
        pager.setCurrentItem(3);
        waitFor(() -> activity.findViewById(R.id.cartoon_sale).getVisibility() == View.VISIBLE);
        // Four items: three pages plus the next-chapter item.
        assertEquals(4, pager.getAdapter().getCount());
        // The saved position stays at chapter 2, page 3, since no page of the unpaid chapter was
        // shown.
        assertArrayEquals(new int[]{2, 3}, CartoonTool.parseReadPosition(DBAdapter.getInstance().queryBookID(COMIC).mReadPosition));
        controller.pause().stop().destroy();
    }
}
