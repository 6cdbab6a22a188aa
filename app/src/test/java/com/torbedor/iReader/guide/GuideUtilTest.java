package com.torbedor.iReader.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
