package com.torbedor.iReader.read.ui;

/** Told when the reader taps the read-aloud guide over the page (TtsGuideView). */
public interface ReadContentLayout {
    void onGuideClick();
}
