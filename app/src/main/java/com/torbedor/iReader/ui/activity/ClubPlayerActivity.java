package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Plug.Tts.TTSEngine;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.TtsNew.SleepTimer;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import java.util.List;

/**
 * The listening player: the book and chapter read aloud and the sentence spoken, the position in
 * the book (dragging it reads from that chapter), play/pause, previous/next chapter, speed, voice,
 * the sleep timer and the chapter list. The notification and the floating ball open it.
 */
public class ClubPlayerActivity extends ActivityBase {
    static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f, 2f};
    /** Sleep timer choices in minutes; -1 is the end of the chapter, 0 off. */
    static final int[] TIMERS = {0, 15, 30, 60, 90, -1};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int speedIndex = 1;
    private int voiceIndex = -1;
    private int timerIndex;
    private TextView bookName;
    private TextView chapterName;
    private TextView sentence;
    private SeekBar progress;
    private Button play;
    private Button speed;
    private Button voice;
    private Button timer;
    private ListView chapters;
    private int chapterCount = -1;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_player);
        bookName = findViewById(R.id.player_book_name);
        chapterName = findViewById(R.id.player_chapter_name);
        sentence = findViewById(R.id.player_sentence);
        progress = findViewById(R.id.player_progress);
        play = findViewById(R.id.player_play);
        speed = findViewById(R.id.player_speed);
        voice = findViewById(R.id.player_voice);
        timer = findViewById(R.id.player_timer);
        chapters = findViewById(R.id.player_chapters);
        play.setOnClickListener(v -> TtsPlayerHelper.togglePlay());
        findViewById(R.id.player_pre).setOnClickListener(v -> TtsPlayerHelper.turnChapter(-1));
        findViewById(R.id.player_next).setOnClickListener(v -> TtsPlayerHelper.turnChapter(1));
        speed.setOnClickListener(v -> {
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            TtsPlayerHelper.setSpeed(SPEEDS[speedIndex]);
            update();
        });
        voice.setOnClickListener(v -> {
            TTSEngine engine = TtsPlayerHelper.getPlayer();
            List<String> voices = engine == null ? null : engine.getVoiceNames();
            if (voices != null && !voices.isEmpty()) {
                voiceIndex = (voiceIndex + 1) % voices.size();
                TtsPlayerHelper.setVoice(voices.get(voiceIndex));
            }
            update();
        });
        timer.setOnClickListener(v -> {
            timerIndex = (timerIndex + 1) % TIMERS.length;
            int minutes = TIMERS[timerIndex];
            SleepTimer.setMode(minutes < 0 ? SleepTimer.MODE_CHAPTER : minutes == 0 ? SleepTimer.MODE_NONE : SleepTimer.MODE_TIMER);
            SleepTimer.startCountdown(Math.max(0, minutes));
            update();
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TtsPlayerHelper.seekToPosition(LayoutCore.createPosition(seekBar.getProgress(), 0, false));
            }
        });
        chapters.setOnItemClickListener((parent, view, position, id) ->
                TtsPlayerHelper.seekToPosition(LayoutCore.createPosition(position, 0, false)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    /** Shows what is read aloud now. */
    void update() {
        TTSSaveBean bean = TtsPlayerHelper.getSaveBean();
        bookName.setText(TtsPlayerHelper.getBookName());
        chapterName.setText(bean == null || bean.mChapterName == null ? "" : bean.mChapterName);
        String text = TtsPlayerHelper.getPlayingText();
        sentence.setText(text == null ? "" : text);
        play.setText(getString(TtsPlayerHelper.isPlaying() ? R.string.tts_player_pause : R.string.tts_player_play));
        speed.setText(getString(R.string.tts_player_speed, String.valueOf(SPEEDS[speedIndex])));
        TTSEngine engine = TtsPlayerHelper.getPlayer();
        String voiceName = engine == null ? null : engine.getVoice();
        voice.setText(getString(R.string.tts_player_voice, voiceName == null ? getString(R.string.tts_player_voice_default) : voiceName));
        int minutes = TIMERS[timerIndex];
        timer.setText(minutes == 0 ? getString(R.string.tts_player_timer_off) : minutes < 0
                ? getString(R.string.tts_player_timer_chapter) : getString(R.string.tts_player_timer_minutes, minutes));
        List<String> names = TtsPlayerHelper.getChapterNames();
        if (names.size() != chapterCount) {
            chapterCount = names.size();
            chapters.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            progress.setMax(Math.max(0, chapterCount - 1));
        }
        if (bean != null) {
            progress.setProgress(Math.max(0, bean.mCurChapterIndex));
        }
    }
}
