package com.torbedor.iReader.read.util;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.LOG;

/**
 * Fetches the read-aloud engine (the plugin "plugin_tts") in the background when a book opens, so
 * that reading aloud starts at once later.
 * <p>
 * The engine here is the stand-in built into the app (stubs' Plug.Tts.TTSEngine, speaking through
 * the system's TextToSpeech), and no plugin server holds a package to fetch (see PluginManager):
 * with the engine there, nothing is downloaded.
 */
public class TTSilentSDownloadManager {
    private static final String TAG = "TTSilentSDownload";
    private static final String PLUGIN_TTS = "plugin_tts";
    private static final TTSilentSDownloadManager INSTANCE = new TTSilentSDownloadManager();

    public static TTSilentSDownloadManager getInstance() {
        return INSTANCE;
    }

    /** Starts the engine's download unless the built-in engine stands in for it. */
    public void triggerTTSDownloadSilent() {
        LOG.I(TAG, PLUGIN_TTS + " built in (installed package version " + PluginManager.getPluginVersion(PLUGIN_TTS) + "): nothing to download");
    }
}
