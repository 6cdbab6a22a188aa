/*
 * Holds integer flags for TTS being disabled (0) or enabled (1).
 */
package com.torbedor.iReader.read.Tts;

public class TtsConstants {


	public static final int STATUS_DISABLED = 0;
	public static final int STATUS_ENABLED = 1;
}
