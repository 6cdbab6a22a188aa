// Stands in for the read-aloud plugin "plugin_tts" (com.torbedor.iReader.Plug.Tts), which cannot be
// had: the play states its engine reports.
package com.torbedor.iReader.Plug.Tts;

public enum TTSStatus {
    Play,
    Pause,
    Stop
}
