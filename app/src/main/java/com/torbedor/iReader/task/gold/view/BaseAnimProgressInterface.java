package com.torbedor.iReader.task.gold.view;

import android.view.View;

/**
 * The reader's coin progress view: the ring of the current timing slice, the coin count, its
 * "+n" animation, theme and login state.
 */
public interface BaseAnimProgressInterface {
    void onDestroy();

    void setCurTipCount(int count);

    void updateRightCountTv();

    void setAnimTipStr(String tipStr);

    void startCompleteSingleTaskAnim();

    int getAnimDuration();

    /** The slice's progress as an angle, 0..360. */
    void updateProgress(int progress);

    void updateTheme(String themeKey);

    void updateLoginStatus(boolean isLogin);

    void setClickListener(View.OnClickListener listener);
}
