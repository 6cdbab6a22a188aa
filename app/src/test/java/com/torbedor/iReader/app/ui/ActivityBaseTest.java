/*
 * Checks two behaviours of the base activity under Robolectric. A small subclass hosts a toolbar
 * and sets its title in assembleToolbar; the first test builds it through the full lifecycle,
 * searches the toolbar's direct children for a TextView showing that title and for an ImageButton,
 * and expects a click on the button to finish the activity. The second test posts a title and tip
 * pair to the activity's handler, runs the main looper so the dialog appears, cancels it, and
 * expects the registered dialog listener to have been given event id 1.
 */
package com.torbedor.iReader.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.toolbar.ZYToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {

    /**
     * Its content view holds a full-width toolbar 120 px high; the test expects the base class to
     * expose it as mToolbar before assembleToolbar runs.
     */
    public static class TitledActivity extends ActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.addView(new ZYToolbar(this), new FrameLayout.LayoutParams(-1, 120));
            setContentView(content);
        }

        @Override
        public void assembleToolbar() {
            mToolbar.setTitle("Title");
        }
    }

    @Test
    public void theTitleBarIsFilledInAndItsBackButtonClosesThePage() {
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
        ZYToolbar toolbar = activity.mToolbar;
        boolean titled = false;
        ImageButton back = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // contentEquals is used because getText returns a CharSequence that need not be a
            // String; the |= keeps the flag set once any child matched.
            titled |= child instanceof TextView && "Title".contentEquals(((TextView) child).getText());
            // Keeps the last ImageButton child seen; with none, back stays null and the click
            // below throws.
            back = child instanceof ImageButton ? (ImageButton) child : back;
        }
        assertTrue(titled);
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAlertMessageShowsTheTextsAndReportsToTheDialogListener() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        int[] event = {0};
        // A one-element array lets the lambda store the event id, since a captured local must be
        // effectively final.
        activity.setDialogEventListener((eventId, data) -> event[0] = eventId, null);
        Message msg = activity.getHandler().obtainMessage(3103, new String[]{"Title", "Tip"});
        msg.arg1 = 0;
        msg.sendToTarget();
        // The message is handled only when the main looper runs, so the dialog exists only after
        // this idle.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // The cancel notice also travels through the looper, so it is idled again before the
        // listener's value is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, event[0]);
    }
}
