/*
 * Serves as the base listener for TTS engine callbacks. Subclasses must handle messages and loaded
 * content, while the event and prepared hooks do nothing by default.
 */
package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

public abstract class TtsListenerAdapter {

	/**
	 * Both fields are static, so every adapter instance shares them.
	 */
	public static int state = 0;
	public static int speakType = 1;

	public abstract void onMessage(int ret, String msg, final Object param);

	public void onEvent(int what, final int status) {
	};


	 public void onPrepared() {};

	 public abstract void  onContentLoaded(JNIPositionContent[] jniPositionContents, String indexStr);

	 }
