package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;

/**
 * The listening player: the player layout, whose controls TTSPlayerPresenter wires (the book and
 * chapter read aloud, the position in the book, play/pause, chapters, speed, voice, the sleep timer
 * and the chapter list). The notification and the floating ball open it.
 */
public class ClubPlayerActivity extends ActivityBase {
    private final TTSPlayerPresenter presenter = new TTSPlayerPresenter(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_player);
        presenter.bind(findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /** Shows what is read aloud now. */
    void update() {
        presenter.update();
    }
}
