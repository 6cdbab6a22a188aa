// Stands in for the read-aloud plugin "plugin_tts" (com.torbedor.iReader.Plug.Tts), which cannot be
// had: its speech engine, here over Android's TextToSpeech. It takes the contract's calls
// (prepareSpeech(text, utteranceId, extraParams), setVoice, stop, release), queues the pieces,
// reports each piece's start and end and the play state to its Listener on the main thread.
package com.torbedor.iReader.Plug.Tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;

public class TTSEngine {

    /** What the engine reports; called on the main thread. */
    public interface Listener {
        void onStatusChanged(TTSStatus status);

        void onSpeechStart(String utteranceId);

        void onSpeechDone(String utteranceId);
    }

    /** Characters a second at speed 1.0, for the estimated length of a piece. */
    private static final int CHARS_PER_SECOND = 5;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private final Listener listener;
    /** Pieces asked for before the engine was ready: {text, utteranceId}. */
    private final List<String[]> pending = new ArrayList<>();
    /** Pieces queued and not yet done; reports of others (stopped before) are dropped. */
    private final Set<String> queued = new HashSet<>();
    private boolean ready;
    private TTSStatus status = TTSStatus.Stop;
    private float speed = 1f;
    private String voiceName;

    public TTSEngine(Context context, Listener listener) {
        this.listener = listener;
        tts = new TextToSpeech(context.getApplicationContext(), code -> main.post(() -> onInit(code)));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                main.post(() -> {
                    if (queued.contains(utteranceId)) {
                        setStatus(TTSStatus.Play);
                        listener.onSpeechStart(utteranceId);
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                main.post(() -> done(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                main.post(() -> done(utteranceId));
            }
        });
    }

    private void done(String utteranceId) {
        if (queued.remove(utteranceId)) {
            listener.onSpeechDone(utteranceId);
        }
    }

    private void onInit(int code) {
        if (code != TextToSpeech.SUCCESS) {
            return;
        }
        ready = true;
        List<String[]> queued = new ArrayList<>(pending);
        pending.clear();
        for (String[] piece : queued) {
            speak(piece[0], piece[1]);
        }
    }

    /** Queues a piece of text; returns its estimated length in ms. */
    public int prepareSpeech(String text, String utteranceId, String extraParams) {
        queued.add(utteranceId);
        if (!speak(text, utteranceId) && !ready) {
            pending.add(new String[]{text, utteranceId});
        }
        return (int) (text.length() * 1000L / CHARS_PER_SECOND / Math.max(0.1f, speed));
    }

    private boolean speak(String text, String utteranceId) {
        boolean ok = tts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId) == TextToSpeech.SUCCESS;
        ready |= ok;
        return ok;
    }

    /** Stops speaking and drops the queued pieces. */
    public void stop() {
        pending.clear();
        queued.clear();
        tts.stop();
        setStatus(TTSStatus.Stop);
    }

    /** Stops speaking, keeping the state paused: the caller queues the rest again to resume. */
    public void pause() {
        pending.clear();
        queued.clear();
        tts.stop();
        setStatus(TTSStatus.Pause);
    }

    /** Picks a voice by name (the locale's default voice when no voice has that name). */
    public void setVoice(String voiceEngineName, String locale, boolean flag) {
        voiceName = voiceEngineName;
        if (locale != null && !locale.isEmpty()) {
            tts.setLanguage(Locale.forLanguageTag(locale));
        }
        if (voiceEngineName != null && tts.getVoices() != null) {
            for (Voice voice : tts.getVoices()) {
                if (voiceEngineName.equals(voice.getName())) {
                    tts.setVoice(voice);
                }
            }
        }
    }

    public String getVoice() {
        return voiceName;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        tts.setSpeechRate(speed);
    }

    public float getSpeed() {
        return speed;
    }

    public TTSStatus getStatus() {
        return status;
    }

    public boolean isIdle() {
        return status == TTSStatus.Stop;
    }

    public void release() {
        stop();
        tts.shutdown();
    }

    private void setStatus(TTSStatus status) {
        if (this.status != status) {
            this.status = status;
            listener.onStatusChanged(status);
        }
    }
}
