/*
 * Checks what the dialog helpers report back. AlertDialogController shows alerts through the
 * activity and sends an event id for each button or cancel to its result listener, and a call to
 * its dismiss listener each time. The tests check the order of events, the dismiss count, and
 * hiding of buttons with empty labels. They also check that a non-cancelable alert ignores back
 * and that the listener in force when a button is pressed is the one used. A ListDialogHelper list
 * dialog reports the key of the tapped row and closes.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.app.ui.ActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogControllerTest {

    @Test
    public void buttonsReportRightLeftMiddleAndCancel() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // the test's own controller: the activity's is the one that app-wide alerts take over (APP.showDialog*
        // on the current activity), and an earlier test's late answer may show one there (the shelf's update
        // check: 已是最新版本), replacing that controller's listener and alert
        AlertDialogController controller = new AlertDialogController();
        // Events are collected in order. The dismiss count sits in a one-element array so the
        // lambda can change it.
        List<Integer> events = new ArrayList<>();
        int[] dismissed = {0};
        controller.setListenerResult((eventId, data) -> events.add(eventId));
        controller.setDismissListener((dialog, data) -> dismissed[0]++);

        // Each pass shows a new alert and presses one button: positive, then negative, then
        // neutral. These report 11, 12 and 13 in that order.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int button : buttons) {
            controller.showDialog(activity, "msg", "title", "left", "middle", "right", true, true);
            assertTrue(controller.isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // With empty left and middle labels, only one button is left visible and the negative one
        // is GONE.
        controller.showDialog(activity, "msg", "title", "", "", "ok", true, false);
        AlertDialog single = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.GONE, single.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Cancelling reports event 1. Three button presses plus this cancel make four dismissals.
        single.cancel();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(11, 12, 13, 1), events);
        assertEquals(4, dismissed[0]);
        assertFalse(controller.isShowing());
    }

    @Test
    public void notCancelableAlertIgnoresBackAndTheListenerIsReadAtThePress() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        AlertDialogController controller = new AlertDialogController();
        // With both trailing flags false, the back press that follows leaves the alert showing.
        controller.showDialog(activity, "msg", "title", "no", "yes", false, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        int[] event = {0};
        // The listener is attached after the alert is shown and still receives 11, so the
        // controller looks up its listener when the button is pressed.
        controller.setListenerResult((eventId, data) -> event[0] = eventId);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(11, event[0]);
        assertFalse(controller.isShowing());
    }

    @Test
    public void aListDialogReportsTheRowKeyAndCloses() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // A TreeMap keeps its keys in ascending order, so row 0 holds key 3 and row 1 holds key 7.
        Map<Integer, String> rows = new TreeMap<>();
        rows.put(3, "three");
        rows.put(7, "seven");
        long[] clicked = {0};
        ZYDialog dialog = new ListDialogHelper(activity, rows)
                .buildDialogSys(activity, (d, parent, view, position, id) -> clicked[0] = id);
        dialog.show();
        ListView list = findList(dialog.getWindow().getDecorView());
        // Clicking row 1 reports id 7, the row's key rather than its position, and the dialog
        // closes.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        assertEquals(7, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    /**
     * A depth-first walk of the view tree that returns the first ListView it finds, or null if
     * there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
