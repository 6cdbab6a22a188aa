/*
 * bind finds the controls and attaches handlers that call TtsPlayerHelper or SleepTimer and then
 * update, which redraws every control from the helper's current state. While resumed, refresh
 * repeats update every second on the main looper until onPause removes it. Speed, voice and timer
 * each advance through a list on every tap. Speed and timer keep only their index here and build
 * their labels from it, while the voice label comes from the engine.
 */
package com.torbedor.iReader.read.TtsNew;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Plug.Tts.TTSEngine;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

/**
 * The listening player's controls on its layout (R.layout.activity_club_player): the book and
 * chapter read aloud and the sentence spoken, the position in the book (dragging it reads from that
 * chapter), play/pause, previous/next chapter, speed, voice, the sleep timer and the chapter list.
 * It serves the read-aloud page (TTSPlayerFragment) and the player activity (no fragment).
 */
public class TTSPlayerPresenter extends FragmentPresenter<TTSPlayerFragment> {
    /** The position read aloud, where the reading screen goes back to. */
    public static final String EXTRA_POSITION = "tts_position";

    /**
     * Tapping speed steps through these and wraps from 2 back to 0.75.
     */
    static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f, 2f};
    /** Sleep timer choices in minutes; -1 is the end of the chapter, 0 off. */
    static final int[] TIMERS = {0, 15, 30, 60, 90, -1};

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at SPEEDS[1], 1x; the speed label is built from this index, not read back from the
     * player.
     */
    private int speedIndex = 1;
    /**
     * -1 so the first tap picks voice 0.
     */
    private int voiceIndex = -1;
    private int timerIndex;
    private Context context;
    private TextView bookName;
    private TextView chapterName;
    private TextView sentence;
    private SeekBar progress;
    private Button play;
    private Button speed;
    private Button voice;
    private Button timer;
    private ListView chapters;
    /**
     * -1 so the first update always builds the list and the bar range, even for a book with no
     * chapters.
     */
    private int chapterCount = -1;
    /**
     * Reposts itself every 1000 ms; only onPause stops it.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, 1000);
        }
    };

    public TTSPlayerPresenter(TTSPlayerFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bind(view);
    }

    /** Wires the player layout's controls to the read-aloud session. */
    public void bind(View root) {
        context = root.getContext();
        bookName = root.findViewById(R.id.player_book_name);
        chapterName = root.findViewById(R.id.player_chapter_name);
        sentence = root.findViewById(R.id.player_sentence);
        progress = root.findViewById(R.id.player_progress);
        play = root.findViewById(R.id.player_play);
        speed = root.findViewById(R.id.player_speed);
        voice = root.findViewById(R.id.player_voice);
        timer = root.findViewById(R.id.player_timer);
        chapters = root.findViewById(R.id.player_chapters);
        play.setOnClickListener(v -> {
            // update follows the toggle at once so the label flips without waiting for the next
            // tick.
            TtsPlayerHelper.togglePlay();
            update();
        });
        // No update here; the next refresh tick shows the new chapter.
        root.findViewById(R.id.player_pre).setOnClickListener(v -> TtsPlayerHelper.turnChapter(-1));
        root.findViewById(R.id.player_next).setOnClickListener(v -> TtsPlayerHelper.turnChapter(1));
        speed.setOnClickListener(v -> {
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            TtsPlayerHelper.setSpeed(SPEEDS[speedIndex]);
            update();
        });
        voice.setOnClickListener(v -> {
            TTSEngine engine = TtsPlayerHelper.getPlayer();
            // The voice list is fetched on each tap; with no engine or no voices the index stays
            // and only the labels are redrawn. The modulo uses the current list size, so the index
            // stays in range if the list changes.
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
            // -1 maps to chapter-end mode, 0 to none, and any other value to timer mode. Max turns
            // -1 into a zero countdown, so 15 counts down 15 minutes while the chapter-end choice
            // passes 0.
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
                // Seeks only when the finger lifts, so dragging does not restart reading at each
                // value passed. The progress is a chapter index because update sets the max to
                // chapterCount - 1.
                onChapterSelected(seekBar.getProgress());
            }
        });
        chapters.setOnItemClickListener((parent, view, position, id) -> onChapterSelected(position));
        update();
    }

    /** A chapter picked in the list (or on the position bar) is read aloud from its start. */
    public void onChapterSelected(int chapterIndex) {
        TtsPlayerHelper.seekToPosition(LayoutCore.createPosition(chapterIndex, 0, false));
        update();
    }

    @Override
    public void onResume() {
        handler.post(refresh);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(refresh);
    }

    /** Shows what is read aloud now. */
    public void update() {
        // context is set by bind, so an update that comes before bind returns without touching the
        // views.
        if (context == null) {
            return;
        }
        TTSSaveBean bean = TtsPlayerHelper.getSaveBean();
        bookName.setText(TtsPlayerHelper.getBookName());
        chapterName.setText(bean == null || bean.mChapterName == null ? "" : bean.mChapterName);
        String text = TtsPlayerHelper.getPlayingText();
        sentence.setText(text == null ? "" : text);
        play.setText(context.getString(TtsPlayerHelper.isPlaying() ? R.string.tts_player_pause : R.string.tts_player_play));
        speed.setText(context.getString(R.string.tts_player_speed, String.valueOf(SPEEDS[speedIndex])));
        TTSEngine engine = TtsPlayerHelper.getPlayer();
        String voiceName = engine == null ? null : engine.getVoice();
        // With no engine or no voice name the default label is shown.
        voice.setText(context.getString(R.string.tts_player_voice, voiceName == null ? context.getString(R.string.tts_player_voice_default) : voiceName));
        int minutes = TIMERS[timerIndex];
        timer.setText(minutes == 0 ? context.getString(R.string.tts_player_timer_off) : minutes < 0
                ? context.getString(R.string.tts_player_timer_chapter) : context.getString(R.string.tts_player_timer_minutes, minutes));
        List<String> names = TtsPlayerHelper.getChapterNames();
        // Only the count is compared, so the adapter and bar range are rebuilt when the number of
        // chapters changes, not when names differ at the same count.
        if (names.size() != chapterCount) {
            chapterCount = names.size();
            chapters.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
            // The bar's values are chapter indices: 12 chapters give 0 to 11, and none give 0.
            progress.setMax(Math.max(0, chapterCount - 1));
        }
        if (bean != null) {
            // A negative chapter index shows as 0; with no bean the bar keeps its last position.
            progress.setProgress(Math.max(0, bean.mCurChapterIndex));
        }
    }
}
