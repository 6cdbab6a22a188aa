/*
 * Drives the read-aloud player screen against a live TtsPlayerHelper session. The test adds free
 * duration through AppVipHelper, plays ReadAloudTest's sample book and waits until it is playing,
 * then opens ClubPlayerActivity. It checks the shown book name, the speed button, the two-entry
 * chapter list and the play button. tearDown releases the helper so that playback does not carry
 * into later tests.
 */
package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.read.TtsNew.ReadAloudTest;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClubPlayerActivityTest {

    @After
    public void tearDown() {
        TtsPlayerHelper.release();
    }

    /** The player shows the book read aloud; speed, the chapter list and pause act on it. */
    @Test
    public void playerShowsAndControlsReadingAloud() throws Exception {
        AppVipHelper.getInstance().addFreeDuration(true, 60);
        TtsPlayerHelper.play(ReadAloudTest.book(), true, true, null);
        ReadAloudTest.until(TtsPlayerHelper::isPlaying);
        ClubPlayerActivity player = Robolectric.buildActivity(ClubPlayerActivity.class).setup().get();
        // update is called directly so the views show the current playback before they are read.
        player.update();
        assertEquals(TtsPlayerHelper.getBookName(), ((TextView) player.findViewById(R.id.player_book_name)).getText().toString());

        player.findViewById(R.id.player_speed).performClick();
        // One tap on the speed button sets the player to 1.25, checked within 0.001.
        assertEquals(1.25f, TtsPlayerHelper.getPlayer().getSpeed(), 0.001);
        ListView chapters = player.findViewById(R.id.player_chapters);
        assertEquals(2, chapters.getCount());
        // Position 1 is the second of the two chapters, and the helper then reports the playing
        // position as the string 1:0.
        chapters.performItemClick(null, 1, 1);
        assertEquals("1:0", TtsPlayerHelper.getPlayingPosition());
        // The test waits for playback to run again after the chapter change, so that tapping play
        // pauses an active session.
        ReadAloudTest.until(TtsPlayerHelper::isPlaying);
        player.findViewById(R.id.player_play).performClick();
        assertTrue(TtsPlayerHelper.isTtsPaused());
    }
}
