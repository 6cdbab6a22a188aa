package com.torbedor.iReader.floatingview;

import static com.torbedor.app.shortplay.ShortPlayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

/** The coin-task float (task 1041) over the bookshelf: the time left to read, then the welfare half page. */
@RunWith(RobolectricTestRunner.class)
public class CoinTaskFloatTest {

    @After
    public void closeDatabase() throws Exception {
        DBAdapter.getInstance().close();
        // the last tap's time outlives this test's clock: the next test's first tap is not a quick second one
        Field lastClick = Util.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    private static CoinTaskFloatingView find(View view) {
        if (view instanceof CoinTaskFloatingView) {
            return (CoinTaskFloatingView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CoinTaskFloatingView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void floatShowsTheReadingLeftAndOpensTheWelfarePage() {
        // the manager is one for the process: the float an earlier test's shelf showed (with that user's task) is not
        // this one's, nor is a request whose answer never came in that test's app
        CoinTaskManager manager = CoinTaskManager.Companion.getInstance();
        ReflectionHelpers.setField(manager, "mCoinTaskFloatingView", null);
        ReflectionHelpers.setField(manager, "mShowBean", null);
        ReflectionHelpers.setField(((kotlin.Lazy<?>) ReflectionHelpers.getField(manager, "mRepository$delegate")).getValue(), "isLoading", false);
        // the last tap of an earlier test, on that test's clock, would make this test's tap a quick second one
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L);
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // the book store's channel pages (web pages, which the float keeps clear of) are up and settled; then the bookshelf tab
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        BookLibraryFragment store = (BookLibraryFragment) main.getCurrentFragment();
        waitFor(() -> store.getChannelFragment() != null && store.getChannelFragment().isResumed());
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);
        NightAnimateMainTabFrameLayout bar = main.getView().findViewById(R.id.main_tab_frame);
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (MainTabConfig.getBottomTabs().get(i).type == MainTabConfig.TAB_TYPE_BOOKSHELF) {
                bar.getTab(i).performClick();
            }
        }
        View content = shelf.findViewById(android.R.id.content);
        waitFor(() -> find(content) != null && find(content).getVisibility() == View.VISIBLE);
        CoinTaskFloatingView coinFloat = find(content);
        assertEquals(View.VISIBLE, coinFloat.getVisibility());
        // the first stage wants 120 s read today (less what this user has read)
        String left = ((TextView) coinFloat.findViewById(R.id.content)).getText().toString();
        assertTrue(left, left.matches("再读书\n\\d+秒") && Integer.parseInt(left.replaceAll("\\D", "")) <= 120);
        assertEquals("微信打款", ((TextView) coinFloat.findViewById(R.id.btn_text)).getText().toString());
        assertEquals(View.GONE, coinFloat.findViewById(R.id.count_tv).getVisibility());

        // a while after the tab's tap (taps close together count as one)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        coinFloat.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent page = shadowOf(shelf).getNextStartedActivity();
        assertTrue(page.getDataString(), page.getDataString().contains("/welfare/half.html?"));
        assertTrue(page.getDataString(), page.getDataString().endsWith("&source=readCashReader"));
    }
}
