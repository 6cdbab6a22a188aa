/*
 * Operations a floating playback view exposes: attaching to and detaching from an Activity,
 * showing and hiding, and updating its title, progress, playing and expanded state, plus release
 * and dismissal.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.view.View;

public interface FloatViewCallback {
    void setCallback(FloatBookInfo ibinfo);
    void attachToActivity(Activity activity);
    void show();
    View getView();
    void setTitle(String title);
    void detachFromActivity(Activity activity);
    void hide();
    void setProgress(float progress);
    void setPlaying(boolean isPlaying);
    void setExpanded(boolean isExpanded);
    void onRelease();
    void dismiss();
}
