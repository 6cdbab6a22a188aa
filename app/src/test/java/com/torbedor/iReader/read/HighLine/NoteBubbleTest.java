/*
 * Checks the note bubble. TaggingView measures a note within a maximum width. TaggingLayout adds
 * the triangle's height to its top padding when the triangle points up. WindowControl shows the
 * assembled bubble in a WindowSite sized from those measurements, and the laid-out sizes are then
 * compared with them.
 */
package com.torbedor.iReader.read.HighLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ScrollView;

import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteBubbleTest {

    /** A note tapped on the page shows in a bubble by the text: a short one on one line, a long one wrapped. */
    @Test
    public void noteShowsInABubbleByTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The short note comes out narrower than 50. The long text, repeated eight times, is
        // capped at exactly 50 and wraps instead.
        int maxWidth = 50;
        TaggingView shortNote = new TaggingView(activity, "好句", maxWidth);
        TaggingView longNote = new TaggingView(activity, "这一段写海边的灯塔，写得很细，".repeat(8), maxWidth);
        assertTrue(shortNote.mWidth < maxWidth);
        assertEquals(maxWidth, longNote.mWidth);

        TaggingLayout bubble = new TaggingLayout(activity);
        bubble.setTriangle(40, false);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(longNote);
        bubble.addView(scroll);
        bubble.setPadding(20, 10, 20, 10);
        // below the text, the triangle stands on top of the box, above the note
        assertEquals(10 + bubble.getTriangleHeight(), bubble.getPaddingTop());
        assertEquals(10, bubble.getPaddingBottom());

        // Width is the note width plus 20 on each side. Height is the note height plus 10 above
        // and below plus the triangle.
        int width = longNote.mWidth + 40;
        int height = longNote.mHeight + 20 + bubble.getTriangleHeight();
        WindowSite site = new WindowSite(activity, 30, 500, width, height);
        site.setBodyView(bubble);
        WindowControl control = new WindowControl(activity);
        // The numeric id names this window; isShowing is asked about the same id.
        control.show(900000002, site);
        // Idling runs the posted show and layout, so the sizes below are real.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isShowing(900000002));
        assertEquals(width, bubble.getWidth());
        assertEquals(longNote.mHeight, longNote.getHeight());
        // The scroll view starts at the padded top, below the triangle.
        assertEquals(bubble.getPaddingTop(), scroll.getTop());
    }
}
