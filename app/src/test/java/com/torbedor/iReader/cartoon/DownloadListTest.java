/*
 * Drives the comic reader from an open chapter to a finished chapter download through its download
 * list. It waits for the reader to show "1/3", clears the tap debounce time held in a static field
 * of Util, and taps the download button. It then waits until a DownloadDetailFragment with a built
 * view is the top cover page, checks the three rows, taps the first and waits for it to turn
 * downloaded with a non-empty file. The database singleton is closed after each test.
 */
package com.torbedor.iReader.cartoon;

import static com.torbedor.iReader.cartoon.ActivityCartoonTest.open;
import static com.torbedor.iReader.cartoon.ActivityCartoonTest.shows;
import static com.torbedor.iReader.cartoon.ActivityCartoonTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.tools.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void readerOpensTheDownloadListWhichDownloadsAFreeChapter() throws Exception {
        ActivityController<ActivityCartoon> controller = open(1, 1);
        ActivityCartoon activity = controller.get();
        // open and waitFor come from ActivityCartoonTest; waiting for "1/3" on screen makes sure
        // the reader has rendered before any tap.
        waitFor(() -> shows(activity, "1/3"));

        // a tap within 1.5 s of the last one is ignored; the clock here starts anew with each test
        Field lastClick = Util.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // Idling the main looper for two seconds moves Robolectric's clock past the 1.5 s tap
        // window, so the click on the next line is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.cartoon_download).performClick();
        waitFor(() -> activity.getCoverFragmentManager().getTopFragment() instanceof DownloadDetailFragment
                && activity.getCoverFragmentManager().getTopFragment().getView() != null);
        ListView list = activity.getCoverFragmentManager().getTopFragment().getView().findViewById(R.id.download_detail_list);
        // The adapter fills asynchronously, so rows are read only once the count reaches 3.
        waitFor(() -> list.getAdapter().getCount() == 3);
        DownloadData first = (DownloadData) list.getAdapter().getItem(0);
        assertEquals(DownloadData.STATUS_NONE, first.status);
        assertTrue(first.isFree);
        // The last of the three rows must not be free, so the list mixes free and paid rows.
        assertEquals(false, ((DownloadData) list.getAdapter().getItem(2)).isFree);

        // A null view is enough here: performItemClick calls the list's item-click listener for
        // position 0, whose row is free with STATUS_NONE.
        list.performItemClick(null, 0, 0);
        waitFor(() -> ((DownloadData) list.getAdapter().getItem(0)).status == DownloadData.STATUS_DOWNLOADED);
        // A length above zero shows bytes were written to the chapter path for book "7001",
        // chapter "1", not just an empty file created.
        assertTrue(new File(PATH.getPaintPath("7001", "1")).length() > 0);
        // The activity goes through pause, stop and destroy before @After closes the database.
        controller.pause().stop().destroy();
    }
}
