/*
 * Declares the lifecycle and content calls a floating overlay accepts: show, resume, stop,
 * background or release it, feed it book info, titles, scale and fragments, and read its View.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public interface FloatingView {

    void onRelease();

    void onShow();

    void onResume();

    void updateBook(FloatBookInfo info);

    boolean isAvailable();

    void onStop();

    View getView();

    void setVisible(boolean visible);

    void onContentChanged(String title);

    void onBackground();

    void setScale(float scale);

    void onFragmentChanged(BaseFragment fragment);

}
