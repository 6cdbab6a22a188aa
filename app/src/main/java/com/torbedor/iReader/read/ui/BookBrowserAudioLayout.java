package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.AbstractTasker;
import com.torbedor.iReader.voice.media.PlayerState;
import com.torbedor.iReader.voice.media.VoicePlayerManager;

/**
 * The audiobook card of the book being read, shown on its last page: the audiobook's cover, name
 * and plays, and a play button that follows the audiobook player (play while it plays this book,
 * pause otherwise).
 */
public class BookBrowserAudioLayout extends LinearLayout {
    private final ImageView cover;
    private final TextView name;
    private final TextView plays;
    private final ImageView playButton;
    private BookBrowserAudioBean bean;

    /** Turns the play button as the audiobook player changes state. */
    private final AbstractTasker playerListener = new AbstractTasker() {
        @Override
        public void onPlayerStateChanged(ChapterBean chapterBean, String state, int what) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshPlayButton();
                }
            });
        }
    };

    public BookBrowserAudioLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel2(10);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0x14000000);

        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(64)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        name = new TextView(context);
        name.setTextSize(15);
        name.setTextColor(Color.BLACK);
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);
        plays = new TextView(context);
        plays.setTextSize(12);
        plays.setTextColor(Color.DKGRAY);
        texts.addView(name);
        texts.addView(plays);
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = pad;
        textsParams.rightMargin = pad;
        addView(texts, textsParams);

        playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.ic_continue_play);
        addView(playButton, new LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(36)));
    }

    /** Shows the audiobook and starts following the player. */
    public void setData(BookBrowserAudioBean bean) {
        this.bean = bean;
        name.setText(bean.bookName);
        plays.setText(bean.pv == null ? "" : bean.pv);
        PluginRely.loadImage(cover, bean.picUrl, 0, 0, R.drawable.cover_default, null, Bitmap.Config.RGB_565);
        VoicePlayerManager.getInstance().addTasker(playerListener);
        refreshPlayButton();
    }

    public void setOnPlayClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    public void pause() {
        VoicePlayerManager.getInstance().pause();
    }

    /**
     * Resumes the audiobook at the chapter the player holds for it, while the reader (its
     * presenter) is still there; false when the player holds another book (or plays this one), so
     * it has to be played afresh.
     */
    public boolean resumePlay(FragmentPresenter<?> presenter) {
        VoicePlayerManager player = VoicePlayerManager.getInstance();
        if (bean == null || presenter == null || !presenter.isViewAttached()
                || player.getCurrentChapter() == null || player.getPlayState() == PlayerState.PLAYING
                || !String.valueOf(player.getCurrentChapter().mBookId).equals(bean.bookId)) {
            return false;
        }
        player.resumePlay();
        return true;
    }

    /** Stops following the player (the reader closes). */
    public void release() {
        VoicePlayerManager.getInstance().removeTasker(playerListener);
    }

    private void refreshPlayButton() {
        boolean playing = bean != null && bean.isPlaying();
        playButton.setImageResource(playing ? R.drawable.ic_continue_pause : R.drawable.ic_continue_play);
    }
}
