/*
 * Opens a reader reading a text file aloud through ReaderReadAloudTest.listen, then pauses and
 * stops it and starts the bookshelf. There the float view from FloatWindowHelper must sit on the
 * bookshelf's decor view, be visible and carry the book's name. The ball is dragged right with
 * FloatingLayoutTest.touch and checked at the right edge. A tap then starts ClubPlayerActivity,
 * and stopping playback hides the ball. After each test the TTS helper is released and the
 * database closed.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayoutTest;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudBallTest {

    @After
    public void close() {
        TtsPlayerHelper.release();
        DBAdapter.getInstance().close();
    }

    /** The reader left while it reads aloud: the main screen shows the listening ball with the book; dragged, it settles at the side; a tap opens the player. */
    @Test
    public void theBallShowsTheBookReadAloudOnTheMainScreenAndOpensThePlayer() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = ReaderReadAloudTest.listen(
                new File(Environment.getExternalStorageDirectory(), "listen/river.txt"));
        reader.pause().stop();
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // Looper time lets the bookshelf attach and show the ball before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        FloatingLayout ball = (FloatingLayout) FloatWindowHelper.getInstance().getFloatView();
        assertSame(main.getWindow().getDecorView(), ball.getParent());
        assertEquals(View.VISIBLE, ball.getVisibility());
        TextView name = (TextView) ball.getChildAt(0);
        // A non-empty name keeps the equality below from passing on two empty strings.
        assertFalse(TtsPlayerHelper.getBookName().isEmpty());
        assertEquals(TtsPlayerHelper.getBookName(), name.getText().toString());

        FrameLayout decor = (FrameLayout) main.getWindow().getDecorView();
        assertEquals(FloatingLayout.DEFAULT_WIDTH, ball.getWidth());
        // The press starts 10 pixels inside the ball, and every later point keeps the same y, so
        // only the horizontal place changes.
        float y = ball.getY() + 10;
        FloatingLayoutTest.touch(decor, MotionEvent.ACTION_DOWN, ball.getX() + 10, y);
        Thread.sleep(300); // past the tap window, which the ball times by the wall clock
        FloatingLayoutTest.touch(decor, MotionEvent.ACTION_MOVE, 100, y);
        FloatingLayoutTest.touch(decor, MotionEvent.ACTION_MOVE, decor.getWidth() - 20, y);
        // Letting go at the decor width less 20 is on the right half, so x settles at the decor
        // width less the ball width less EDGE_MARGIN.
        FloatingLayoutTest.touch(decor, MotionEvent.ACTION_UP, decor.getWidth() - 20, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(decor.getWidth() - ball.getWidth() - FloatingLayout.EDGE_MARGIN, ball.getX(), 0.5);

        name.performClick();
        assertEquals(ClubPlayerActivity.class.getName(),
                shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // After playback stops and the looper runs, the ball stays attached but turns INVISIBLE
        // rather than GONE.
        TtsPlayerHelper.stopPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, ball.getVisibility());
        reader.destroy();
    }
}
