/*
 * Drives a FloatingLayout inside a plain FrameLayout page by sending synthetic touches to the
 * page, then reads the ball's x and y after the fake clock and the main looper have moved on. The
 * first test checks that the ball is held inside the page during a move and then settles against
 * either side. The second test gives the ball two other views through attachViews and checks where
 * it comes to rest beside them. The touch helper at the end is shared with ReadAloudBallTest.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class FloatingLayoutTest {

    /** The mini-player follows a drag and, let go, glides to the nearer side within its band. */
    @Test
    public void dragThenSnapsToNearerSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        FloatingLayout ball = new FloatingLayout(activity);
        page.addView(ball, new FrameLayout.LayoutParams(100, 100));
        // Idling lets layout run, so page.getWidth and getHeight are real; without it they are
        // zero and maxLeft and maxTop come out negative.
        shadowOf(Looper.getMainLooper()).idle();
        // maxLeft and maxTop are the page size less the 100-pixel ball, the farthest its left and
        // top can go.
        int maxLeft = page.getWidth() - 100;
        int maxTop = page.getHeight() - 100;

        touch(page, MotionEvent.ACTION_DOWN, 10, 10);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // The finger asks for y 2000, far below the page, so the assertion that follows shows the
        // ball's top held at maxTop while it is still down.
        touch(page, MotionEvent.ACTION_MOVE, maxLeft - 20, 2000);
        assertEquals(maxTop, ball.getY(), 0.5);
        touch(page, MotionEvent.ACTION_UP, maxLeft - 20, 2000);
        // The 500 ms and the idle let the settle run to its end; the release at maxLeft - 20 is on
        // the right half, so x ends EDGE_MARGIN inside the right edge, and y is raised by
        // getEdgeOffset above maxTop.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(maxLeft - FloatingLayout.EDGE_MARGIN, ball.getX(), 0.5);
        assertEquals(maxTop - FloatingLayout.getEdgeOffset(), ball.getY(), 0.5);

        // Pressing at the ball's centre (+50 on each axis of a 100-pixel ball) grabs it again;
        // letting go at (20, 0) is on the left half and above the band, so it settles at
        // EDGE_MARGIN and MIN_TOP.
        touch(page, MotionEvent.ACTION_DOWN, ball.getX() + 50, ball.getY() + 50);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        touch(page, MotionEvent.ACTION_MOVE, 20, 0);
        touch(page, MotionEvent.ACTION_UP, 20, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FloatingLayout.EDGE_MARGIN, ball.getX(), 0.5);
        assertEquals(FloatingLayout.MIN_TOP, ball.getY(), 0.5);
    }

    /** Let go over the lower of two floats close together near the top, it rests below both. */
    @Test
    public void snapsClearOfFloatsLyingCloseTogether() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        View upper = new View(activity);
        View lower = new View(activity);
        page.addView(upper, new FrameLayout.LayoutParams(50, 100, Gravity.TOP));
        page.addView(lower, new FrameLayout.LayoutParams(50, 100, Gravity.TOP));
        // Upper spans y 150 to 250 and lower spans 270 to 370, which leaves a 20-pixel gap that is
        // narrower than the 100-pixel ball.
        upper.setTranslationY(150);
        lower.setTranslationY(270);
        FloatingLayout ball = new FloatingLayout(activity);
        page.addView(ball, new FrameLayout.LayoutParams(100, 100));
        ball.attachViews(Arrays.asList(new WeakReference<>(upper), new WeakReference<>(lower)));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();

        touch(page, MotionEvent.ACTION_DOWN, 10, 10);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        touch(page, MotionEvent.ACTION_MOVE, 10, 310);
        touch(page, MotionEvent.ACTION_UP, 10, 310);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        // The release at y 310 is over the lower float, and 370 is that float's bottom edge, so
        // the ball rests just below it rather than in the gap.
        assertEquals(370, ball.getY(), 0.5);
    }

    /**
     * Stamps the event's down time and event time with the current uptime, dispatches it through
     * the page so it reaches the ball by normal dispatch, and recycles it afterwards.
     */
    public static void touch(FrameLayout page, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        page.dispatchTouchEvent(event);
        event.recycle();
    }
}
