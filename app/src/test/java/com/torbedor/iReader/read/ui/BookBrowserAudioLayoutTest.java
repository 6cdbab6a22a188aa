/*
 * Checks the reader's audiobook card against VoicePlayerManager and image loading. The first test
 * plays a one-chapter playlist for book 301 under Robolectric's ShadowMediaPlayer. It then checks
 * that a card for 301 shows and controls that playback, while a card for 302 cannot resume it. The
 * second test starts a local backend and gives a card a book with a cover URL, then rebinds it at
 * once to a book without one. It waits until the first cover is cached and checks that the
 * placeholder is still shown.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.dj.qinxian.R;
import com.dj.qinxian.cache.BitmapMemoryCache;
import com.torbedor.iReader.cache.CacheUtils;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerState;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BookBrowserAudioLayoutTest {

    /**
     * Only id and name are set; picUrl stays unset unless the caller fills it.
     */
    private static BookBrowserAudioBean audiobook(String bookId) {
        BookBrowserAudioBean bean = new BookBrowserAudioBean();
        bean.bookId = bookId;
        bean.bookName = "河边";
        return bean;
    }

    /** The reader's audiobook card pauses its audiobook and resumes it where it stopped; another book's card does not. */
    @Test
    public void cardPausesAndResumesItsAudiobookOnly() throws Exception {
        ChapterBean chapter = new ChapterBean();
        // Book id 301 matches the "301" bean below, which ties the card to the playing chapter.
        chapter.mBookId = 301;
        chapter.mChapterId = 1;
        File file = File.createTempFile("ch1", ".mp3");
        // ShadowMediaPlayer needs media info for a data source before it can prepare it: a 60000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        chapter.mFilePath = file.getPath();
        VoicePlayerManager player = VoicePlayerManager.getInstance();
        player.setPlaylist(Collections.singletonList(chapter), "河边");
        player.playTask(chapter, true, "test");
        shadowOf(Looper.getMainLooper()).idle();

        BookBrowserAudioLayout card = new BookBrowserAudioLayout(RuntimeEnvironment.getApplication());
        BookBrowserAudioBean bean = audiobook("301");
        card.setData(bean);
        assertTrue(bean.isPlaying());
        FragmentPresenter<?> reader = new FragmentPresenter<>(new BaseFragment<>());

        card.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bean.isPlaying());
        BookBrowserAudioLayout other = new BookBrowserAudioLayout(RuntimeEnvironment.getApplication());
        other.setData(audiobook("302"));
        // The card for book 302 is not tied to what the player holds, so resumePlay reports false.
        assertFalse(other.resumePlay(reader));

        assertTrue(card.resumePlay(reader));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, player.getPlayState());
        // The player is a singleton, so both cards are released and playback is stopped to keep
        // its state out of other tests.
        card.release();
        other.release();
        player.stop();
    }

    /** The card shown again for an audiobook with no cover keeps the placeholder when the cover of the book before comes late. */
    @Test
    public void lateCoverOfTheBookBeforeStaysOff() throws Exception {
        BackendServer.start();
        String url = System.getProperty("ireader.backend") + "/static/cover_green.png?audio_card";
        BookBrowserAudioLayout card = new BookBrowserAudioLayout(RuntimeEnvironment.getApplication());
        BookBrowserAudioBean first = audiobook("301");
        first.picUrl = url;
        card.setData(first);
        // Rebinding happens before the first cover can arrive, so that cover lands late.
        card.setData(audiobook("302"));
        // The image loader's private memory cache is read by reflection to tell when the first
        // book's cover has actually arrived.
        BitmapMemoryCache loaded = ReflectionHelpers.getField(ZyImageLoader.getInstance(), "memory");
        // Polls up to 500 times at 10 ms, idling the main looper so the load's callbacks can run.
        for (int i = 0; i < 500 && loaded.getBitmap(CacheUtils.buildKey(url, 0, 0)) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded.getBitmap(CacheUtils.buildKey(url, 0, 0)));
        ImageView cover = ReflectionHelpers.getField(card, "cover");
        assertEquals(R.drawable.cover_default, shadowOf(cover.getDrawable()).getCreatedFromResId());
        card.release();
    }
}
