/*
 * Checks the comic reader's page tracking and the chapter list's auto-order switch, using the
 * helpers of ActivityCartoonTest. The reader is opened at chapter 1, page 1, and the clock is
 * advanced so the page manager can mark the first page as on screen. The chapters button then
 * starts the chapter list, whose three entries and labels are checked. Ticking auto-order must
 * make CartoonFeeManager report it for comic 7001.
 */
package com.torbedor.iReader.cartoon;

import static com.torbedor.iReader.cartoon.ActivityCartoonTest.open;
import static com.torbedor.iReader.cartoon.ActivityCartoonTest.shows;
import static com.torbedor.iReader.cartoon.ActivityCartoonTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.core.fee.CartoonFeeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CartoonAutoOrderTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void pageManagerMarksTheShownPageAndChaptersSetAutoOrder() throws Exception {
        ActivityController<ActivityCartoon> reader = open(1, 1);
        ActivityCartoon activity = reader.get();
        waitFor(() -> shows(activity, "1/3"));
        // Advancing the looper's clock by a second runs the page manager's delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CartoonViewPager pager = activity.findViewById(R.id.cartoon_pager);
        CartoonPageView shown = (CartoonPageView) pager.getChildAt(0);
        assertTrue(shown.isInScreen());

        activity.findViewById(R.id.cartoon_chapters).performClick();
        // The click only starts an intent; the chapter activity is built from it below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ActivityCartoonChapters> chapters =
                Robolectric.buildActivity(ActivityCartoonChapters.class, intent).setup();
        ListView list = chapters.get().findViewById(R.id.cartoon_chapters_list);
        // The list's adapter is filled asynchronously, so this waits for all three chapters.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("▶ 第1话 出发  免费", list.getAdapter().getItem(0));
        assertEquals("第3话 回家  付费", list.getAdapter().getItem(2));

        CheckBox autoOrder = chapters.get().findViewById(R.id.cartoon_chapters_auto_order);
        // Auto-order starts off for this comic.
        assertFalse(autoOrder.isChecked());
        autoOrder.performClick();
        assertTrue(CartoonFeeManager.isAutoOrder(7001));
        // The comic's id now appears in what getAutoOrderIdPage(10, 1) returns.
        assertEquals("7001", CartoonFeeManager.getAutoOrderIdPage(10, 1));
        // Both activities are torn down so nothing runs into the next test.
        chapters.pause().stop().destroy();
        reader.pause().stop().destroy();
    }
}
