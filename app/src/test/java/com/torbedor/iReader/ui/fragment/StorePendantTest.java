package com.torbedor.iReader.ui.fragment;

import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The server's operation float over the book store: its picture once a day, then the pendant, which slides away while the page scrolls. */
@RunWith(RobolectricTestRunner.class)
public class StorePendantTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    private static BookLibraryFragment store() {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        return (BookLibraryFragment) main.getCurrentFragment();
    }

    @Test
    public void theFloatsPictureShowsOnceADayThenThePendantSlidesAwayWhileScrolling() {
        BookLibraryFragment store = store();
        // the first time today: the float's picture over the store, the pendant waiting behind it
        waitFor(() -> store.rootView.getChildCount() == 3);
        assertEquals(View.INVISIBLE, store.pendantView.getVisibility());
        store.rootView.getChildAt(2).performClick();
        assertEquals(2, store.rootView.getChildCount());
        assertEquals(View.VISIBLE, store.pendantView.getVisibility());
        assertEquals("新书限免", ((TextView) ((ViewGroup) store.operateView).getChildAt(1)).getText().toString());

        // the page scrolled (as the view tree tells it on its next frame)
        ((WebFragment) store.getChannelFragment()).getWebView().scrollTo(0, 300);
        ReflectionHelpers.callInstanceMethod(store.rootView.getViewTreeObserver(), "dispatchOnScrollChanged");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(store.floatHidden);
        assertEquals(View.VISIBLE, store.pendantImage.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(store.floatHidden);
        assertEquals(View.GONE, store.pendantImage.getVisibility());

        // shown once a day: the store opened again today has no float
        BookLibraryFragment again = store();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(again.pendantView);
    }

    /** The shelf tab asks for the float the server places on the shelf and shows its pendant; a tap opens its address. */
    @Test
    public void theShelfShowsThePendantTheServerPlacesThere() {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = main.getView().findViewById(R.id.main_tab_frame);
        bar.getTab(MainTabNavigator.getTabIndex("bookshelf")).performClick();
        View tab = main.getCurrentFragment().getView();
        waitFor(() -> tab.findViewById(R.id.bkshelf_pendant) != null);
        ViewGroup pendant = tab.findViewById(R.id.bkshelf_pendant);
        assertEquals("阅读赢金币", ((TextView) pendant.getChildAt(1)).getText().toString());
        pendant.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(shelf).getNextStartedActivity().getDataString().contains("from=shelf_float"));
    }
}
