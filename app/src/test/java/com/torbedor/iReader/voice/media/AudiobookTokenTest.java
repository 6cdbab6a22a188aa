package com.torbedor.iReader.voice.media;

import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import com.dj.qinxian.R;
import com.dj.qinxian.fee.ClubFeeHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.logic.DownloadTaskManager;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudiobookTokenTest {

    private static void play(ChapterBean bean) {
        Intent intent = new Intent(VoiceService.ACTION_PLAY).setClass(RuntimeEnvironment.getApplication(), VoiceService.class)
                .putExtra("task", bean);
        Robolectric.buildService(VoiceService.class, intent).create().startCommand(0, 1);
    }

    private static ChapterBean chapter(int id) {
        ChapterBean bean = new ChapterBean();
        bean.mBookId = 20001;
        bean.mChapterId = id;
        bean.mMediaUrl = URL.URL_BASE_PHP + "/static/media/sample.mp4";
        return bean;
    }

    /**
     * A chapter whose right the app does not know asks the DRM server: a free one gets its token,
     * kept with the album's files, and plays; a paid one the user has not bought gets none, and
     * its order (the billing stand-in sells nothing) tells the user to buy it and does not play.
     */
    @Test
    public void freeChapterGetsTokenAndPlaysPaidChapterAsksToBuy() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL.URL_BASE_PHP + "/static/media/sample.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        VoicePlayerManager manager = VoicePlayerManager.getInstance();
        ChapterBean free = chapter(1);
        play(free);
        waitFor(() -> manager.getPlayState() == PlayerState.PLAYING);
        assertEquals(PlayerState.PLAYING, manager.getPlayState());
        AlbumAssetBean kept = DownloadTaskManager.getInstance().getFileManager(26).getAlbumAsset(20001, 1);
        assertFalse(TextUtils.isEmpty(free.mToken));
        assertEquals(free.mToken, kept.mToken);

        ChapterBean paid = chapter(3);
        play(paid);
        String needPay = APP.getString(R.string.str_voice_need_pay);
        waitFor(() -> needPay.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(needPay, ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerState.PAUSED, manager.getPlayState());
        assertTrue(TextUtils.isEmpty(paid.mToken));
        manager.stop();
    }

    /**
     * While the player is paying for the album (ClubFeeHelper), a refused token is not ordered
     * again: the server's reason is shown and the chapter's listeners hear the failure (412). A
     * refusal that carries only code and msg, no body, is a refusal all the same.
     */
    @Test
    public void refusedTokenWhilePayingShowsTheReason() {
        VoicePlayerManager manager = VoicePlayerManager.getInstance();
        int[] error = new int[1];
        AbstractTasker tasker = new AbstractTasker() {
            @Override
            public void onMediaError(int what, int extra, Exception e) {
                error[0] = what;
            }
        };
        manager.addTasker(tasker);
        ClubFeeHelper.getInstance().resumeFromBundle(20001, 5, 26, true);
        try {
            play(chapter(5));
            waitFor(() -> error[0] != 0);
            assertEquals(VoicePlayerManager.MSG_TOKEN_INVALID, error[0]);
            assertEquals("本章需要购买", ShadowToast.getTextOfLatestToast());

            error[0] = 0;
            manager.albumId = 20001;
            new VoicePlayerManager$TokenRequestListener(manager, "20001_5_play", 0)
                    .onHttpEvent(null, 5, "{\"code\":50000,\"msg\":\"请先登录\"}");
            waitFor(() -> error[0] != 0);
            assertEquals(VoicePlayerManager.MSG_TOKEN_INVALID, error[0]);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        } finally {
            ClubFeeHelper.getInstance().reset();
            manager.removeTasker(tasker);
        }
    }
}
