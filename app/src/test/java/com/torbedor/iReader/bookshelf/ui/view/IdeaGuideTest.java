package com.torbedor.iReader.bookshelf.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdeaGuideTest {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The idea guide points at the menu first, a tap moves it on to the second guide, and a tap there ends it for good. */
    @Test
    public void guideGoesThroughItsTwoStepsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View menu = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 100);
        lp.leftMargin = 100;
        lp.topMargin = 800;
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(menu, lp);

        ImageView picture = new ImageView(activity);
        picture.setMinimumHeight(200);
        picture.setMinimumWidth(200);
        IdeaGuideView[] second = new IdeaGuideView[1];
        IdeaGuideView.Builder builder = IdeaGuideView.Builder.newInstance(activity).setTargetView(menu).setCustomGuideView(picture)
                .setDirection(IdeaGuideView.Direction.TOP).setShape(IdeaGuideView.MyShape.RECTANGULAR).setOffset(30, 50).setBgColor(0xCC000000);
        IdeaGuideView first = builder.build();
        builder.setOnClickCallback(() -> {
            first.setHandled(true);
            first.hide();
            second[0].show();
        });
        IdeaGuideView.Builder builder2 = IdeaGuideView.Builder.newInstance(activity).setShape(IdeaGuideView.MyShape.NONE);
        builder2.setOnClickCallback(() -> {
            second[0].setHandled(true);
            second[0].hide();
        });
        second[0] = builder2.build();

        first.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isShowing());
        // the picture stands above the menu, 50 px up and 30 px in
        assertEquals(800 - 50, picture.getBottom());
        assertEquals(100 + 30, picture.getLeft());

        tap(first);
        assertFalse(first.isShowing());
        assertTrue(second[0].isShowing());
        tap(second[0]);
        assertFalse(second[0].isShowing());
        second[0].show();
        first.show();
        assertFalse(second[0].isShowing() || first.isShowing());
    }
}
