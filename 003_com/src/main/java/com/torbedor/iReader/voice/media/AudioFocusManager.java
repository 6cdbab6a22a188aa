/*
 * Pauses, resumes or stops an IFocusPlayer when system audio focus changes or a headset is
 * unplugged. The constructor registers the headset receiver on the application context at once, so
 * each instance needs onDestroy to unregister it. requestFocus and releaseFocus pass the same
 * listener object, so the abandon call matches the earlier request. Focus callbacks post their
 * work to the UI thread before touching the player.
 */
package com.torbedor.iReader.voice.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.torbedor.iReader.app.IreaderApplication;

public class AudioFocusManager {
    private IFocusPlayer player;
    private AudioManager audioManager;

    public AudioFocusManager(IFocusPlayer player) {
        this.player = player;
        audioManager = (AudioManager) IreaderApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        registerBroadcast();
    }

    public void onDestroy() {
        IreaderApplication.getInstance().unregisterReceiver(headsetReceiver);
    }

    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // 监听耳机拔出状态
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        IreaderApplication.getInstance().registerReceiver(headsetReceiver, filter);
    }

    public void releaseFocus() {
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    public void requestFocus() {
        // Asks for lasting focus on the music stream, and the player reacts only through the
        // listener callbacks below.
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * pausedByFocus records whether the pause came from focus loss, so regaining focus resumes
     * only playback this listener paused, not playback paused elsewhere.
     */
    AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        //是否由于失去焦点而暂停播放
        private boolean pausedByFocus;

        //检测音频焦点变化后，根据情况播放、暂停、停止播放
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:  //重新获得焦点
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: playing audio gets LOSS_TRANSIENT, pauses and sets the
                            // flag; on GAIN the player is idle with the flag set, so it starts and
                            // the flag clears.
                            if (!player.isPlaying() && pausedByFocus) {
                                player.start();
                                pausedByFocus = false;
                            }
                        }
                    });
                    break;
                // NONE stops rather than pauses and leaves pausedByFocus unset, so a later gain
                // will not restart playback.
                case AudioManager.AUDIOFOCUS_NONE:  //无焦点，停止播放
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                        }
                    });
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:  //丢失焦点，暂停播放
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (player.isPlaying()) {
                                player.pause();
                                pausedByFocus = true;
                            }
                        }
                    });
                    break;
            }
        }
    };

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 耳机拔出时暂停播放
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // Unplugging sends state 0, and a missing extra also defaults to 0; this pause
                // does not set pausedByFocus, so regained focus won't resume it.
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }

        }
    };
}
