/*
 * A DefaultFloatingView for the book menu that uses its own day and night backgrounds and hides
 * itself when the TTS player is missing or idle. It starts with setVisible(false) while the view
 * itself is VISIBLE, and updateBook then decides visibility after the parent has applied the book.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dj.qinxian.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.tools.LOG;

/**
 * 书籍菜单中的TTS悬浮窗
 */
public class TtsMenuFloatingView extends DefaultFloatingView {
    private static final String TAG = "TTSMenuFloatingView";

    public TtsMenuFloatingView(@NonNull Context _context) {
        super(_context);
        setVisible(false);
        setVisibility(VISIBLE);
        nightMaskView.setBackgroundResource(R.drawable.float_round_player_read_layer_night);
    }

    @Override
    public void updateNightTheme() {
        boolean _night = PluginRely.getEnableNight();
        // INVISIBLE rather than GONE keeps the night mask's space in the layout during the day.
        nightMaskView.setVisibility(_night ? VISIBLE : INVISIBLE);
        bgView.setBackgroundResource(_night ? R.drawable.float_round_player_read_bg_night : R.drawable.float_round_player_bg);
    }

    @Override
    public void updateBook(FloatBookInfo _book) {
        LOG.D(TAG, " FloatingView 属性 " + this + " TTSMenuFloatingView  updateInfo ");
        super.updateBook(_book);
        // 当TTS播放器不可用时隐藏
        if (fromSwitch == 0 && (TtsPlayerHelper.getInstance() == null || TtsPlayerHelper.getInstance().ttsPlayer == null || TtsPlayerHelper.getInstance().ttsPlayer.isIdle())) {
            // Hidden only when fromSwitch is 0 and there is no helper, no player, or an idle
            // player; any other fromSwitch keeps the view visible.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
