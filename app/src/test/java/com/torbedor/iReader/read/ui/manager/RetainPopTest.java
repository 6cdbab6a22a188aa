package com.torbedor.iReader.read.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.GlobalFieldRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The retain pop at the reader's exit: once a locked chapter was shown, the backend's offer is
 * fetched; leaving shows it once, the reader takes it, and it is not offered again that day.
 */
@RunWith(RobolectricTestRunner.class)
public class RetainPopTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingALockedBookOffersTheUnlockOnceADay() throws Exception {
        // no other app dialog is up (a dialog of an earlier test may have left the mark)
        GlobalFieldRely.isShowingGlobalDialog = false;
        SPHelper.getInstance().setLong(RetainUsersManager.KEY_EXIT_BOOK_SHOW_TIME, 0);
        SPHelper.getInstance().setLong(RetainUsersManager.KEY_CONTENT_UNLOCK_TIME, 0);
        RetainUsersManager manager = RetainUsersManager.getInstance();
        manager.resetRetain();
        assertFalse(manager.shouldShowRetain(RetainUsersManager.SCENE_READER_EXIT));

        manager.setRetainOnExit(true);
        await(() -> manager.shouldShowRetain(RetainUsersManager.SCENE_READER_EXIT));
        assertTrue(manager.shouldShowRetain(RetainUsersManager.SCENE_READER_EXIT));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> actions = new ArrayList<>();
        manager.showRetainDialog(RetainUsersManager.SCENE_READER_EXIT, activity,
                (Bundle bundle, Object... args) -> actions.add(bundle.getInt(RetainUsersManager.KEY_ACTION)));
        await(manager::isContentUnlockedToday);
        assertTrue(manager.isContentUnlockedToday());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(manager.shouldShowRetain(RetainUsersManager.SCENE_READER_EXIT));

        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(RetainUsersManager.ACTION_DISMISS), actions.get(actions.size() - 1));
    }
}
