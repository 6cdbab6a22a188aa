/*
 * Checks VoicePlayerManager with a two-chapter playlist for book 300. The first chapter has a
 * local file and plays, then its completion moves the manager to the second. The second chapter
 * has no file and stays IDLE, unplayable, until it is marked as a preview with a clip URL, after
 * which it plays. The media files are registered with ShadowMediaPlayer so the shadow player can
 * prepare them.
 */
package com.torbedor.iReader.voice.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudiobookPlayTest {

    /**
     * When a file name is given, the chapter gets a temp .mp3 registered as 60000 ms long with no
     * preparation delay. When it is null, mFilePath stays unset and the chapter has nothing local.
     */
    static ChapterBean chapter(int id, String file, int free) throws Exception {
        ChapterBean bean = new ChapterBean();
        bean.mBookId = 300;
        bean.mChapterId = id;
        bean.isFree = free;
        if (file != null) {
            File f = File.createTempFile(file, ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            bean.mFilePath = f.getPath();
        }
        return bean;
    }

    /**
     * A downloaded chapter plays from its file and the next one follows; a chapter to be bought
     * does not play; its preview clip does.
     */
    @Test
    public void playsDownloadedChaptersAndKeepsPurchaseInForce() throws Exception {
        VoicePlayerManager manager = VoicePlayerManager.getInstance();
        ChapterBean first = chapter(1, "ch1", 0);
        // Both chapters have isFree 0, so the first one plays only because it has a file.
        ChapterBean paid = chapter(2, null, 0);
        manager.setPlaylist(Arrays.asList(first, paid), "河边");
        manager.playTask(first, true, "test");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, manager.getPlayState());
        assertEquals(300, AudioRecoverUtils.getLastTingBookId());

        // Completion moves on to the next chapter in the list, but a chapter with no file and no
        // preview is not started.
        manager.onCompletion(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paid, manager.getCurrentChapter());
        assertEquals(PlayerState.IDLE, manager.getPlayState());
        assertFalse(manager.isPlayable(paid));

        paid.isPreview = true;
        paid.preAudioUrl = "https://127.0.0.1/preview.mp3";
        // The preview URL gets its own media info, 10000 ms long, so the shadow player can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paid.preAudioUrl), new ShadowMediaPlayer.MediaInfo(10000, 0));
        manager.playTask(paid, true, "test");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, manager.getPlayState());
        // The manager is a singleton, so it is stopped here to leave it halted for whatever uses
        // it next.
        manager.stop();
    }
}
