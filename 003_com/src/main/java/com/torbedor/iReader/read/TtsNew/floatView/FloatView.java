/*
 * Contract for a floating playback view that callers drive through lifecycle and playback calls,
 * and supply with spoken text, opacity, a BookPlaybackState and a host fragment.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public interface FloatView {

    void onShow();

    void onRelease();

    void pause();

    void resume();

    void stop();

    void setPlaying(boolean playing);

    void setText(String text);

    View getView();//得到view

    void updateAlpha(float alpha);//设置透明度

    boolean isPlaying();

    void setBookState(BookPlaybackState bookState);

    void bindFragment(BaseFragment fragment);
}
