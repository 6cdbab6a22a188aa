package com.torbedor.iReader.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReaderShareTest;
import com.torbedor.iReader.read.ui.ReadingScreenTest;
import com.vellelor.iReader.ui.activity.StartTest;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher tells new from old users; each guide is for one of them and shows once. */
@RunWith(RobolectricTestRunner.class)
public class GuideUtilTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void firstLaunchGetsNewUserGuidesAndAnUpdateOldUserGuides() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertFalse(GuideUtil.isFirstLaunch());
        assertTrue(GuideUtil.shouldShowGuide(GuideUtil.newGuide1Key, GuideUtil.newUserCode));
        // an old user's guide is not for a new user: it is put away for good
        assertFalse(GuideUtil.shouldShowGuide(GuideUtil.oldGuide19Key, GuideUtil.oldUserCode));

        // the app updated from an older version
        SPHelper.getInstance().setString("iReader_version", "1");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(GuideUtil.shouldShowGuide(GuideUtil.oldGuide20Key, GuideUtil.oldUserCode));
        assertFalse(GuideUtil.shouldShowGuide(GuideUtil.newGuide2Key, GuideUtil.newUserCode));
        assertFalse(GuideUtil.shouldShowGuide(GuideUtil.oldGuide19Key, GuideUtil.oldUserCode));

        // a guide that was shown does not show again, forced or not
        SPHelperTemp.getInstance().setBoolean(GuideUtil.oldGuide20Key, true);
        assertFalse(GuideUtil.shouldShowForcedGuide(GuideUtil.oldGuide20Key));
    }
    /**
     * A new user's reading guides, from the first launch, on a store book: the first-read guide over
     * the page (the tap that closes it keeps it seen), the menu's ideas guide a moment after the
     * menu opens; neither shows again.
     */
    @Test
    public void aNewUserGetsEachReadingGuideOnce() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ActivityController<Activity_BookBrowser_TXT> reader = ReaderShareTest.openStoreBook(10001);
        assertTrue(SPHelperTemp.getInstance().getBoolean("guideNew12", false));
        reader.get().getBookBrowserFragment().onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(-1, GuideHelper.GuideCallback);
        View guide = ReadingScreenTest.findText(reader.get().findViewById(android.R.id.content), "\u70b9\u51fb\u5c4f\u5e55\u4e2d\u95f4");
        ((View) guide.getParent()).performClick();
        assertEquals(0, GuideHelper.GuideCallback);
        assertTrue(SPHelperTemp.getInstance().getBoolean("guide_idea_menu_bottom", false));
        reader.pause().stop().destroy();

        ActivityController<Activity_BookBrowser_TXT> again = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                ReadingScreenTest.tapOnShelf(null)).setup();
        StartTest.waitFor(() -> GuideHelper.GuideCallback != 0);
        again.get().getBookBrowserFragment().onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, GuideHelper.GuideCallback);
        again.pause().stop().destroy();
    }
}
