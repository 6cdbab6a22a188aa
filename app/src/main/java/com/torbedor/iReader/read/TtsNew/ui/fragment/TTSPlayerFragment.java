package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dj.qinxian.R;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The read-aloud page over the reading screen: the player (TTSPlayerPresenter: chapter, position,
 * play/pause, speed, voice, sleep timer, chapter list), stop, and back to the reading page at the
 * place read (the page's result, TTSPlayerPresenter.EXTRA_POSITION). instance is the page while it
 * is open.
 */
public class TTSPlayerFragment extends BaseFragment<TTSPlayerPresenter> {

    public static TTSPlayerFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new TTSPlayerPresenter(this));
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        LinearLayout actions = new LinearLayout(inflater.getContext());
        Button stop = new Button(inflater.getContext());
        stop.setId(R.id.player_exit);
        stop.setText(R.string.tts_player_exit);
        stop.setOnClickListener(v -> {
            stopPlayback();
            finish();
        });
        actions.addView(stop);
        Button back = new Button(inflater.getContext());
        back.setId(R.id.player_back_to_reading);
        back.setText(R.string.tts_player_back_to_reading);
        back.setOnClickListener(v -> backToReading());
        actions.addView(back);
        root.addView(actions);
        View player = inflater.inflate(R.layout.activity_club_player, root, false);
        root.addView(player, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /** Back to the reading page, which goes to the place read aloud. */
    private void backToReading() {
        String position = TtsPlayerHelper.getPlayingPosition();
        if (!TextUtils.isEmpty(position)) {
            setResult(0, new Intent().putExtra(TTSPlayerPresenter.EXTRA_POSITION, position));
        }
        finish();
    }

    /** The voice stops (the book is left). */
    public void stopPlayback() {
        TtsPlayerHelper.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
