// Stands in for the native layout engine (com.torbedor.iReader.JNI): a piece of text with its
// position, as read aloud by TTS (a sentence of a chapter, from core.getTTSContent).
package com.torbedor.iReader.JNI.engine;

public class JNIPositionContent {
    public String content;
    /** Positions ("chapter:offset") of the piece's first character and just past its last. */
    public String posStart;
    public String posEnd;

    public JNIPositionContent(String content, String posStart, String posEnd) {
        this.content = content;
        this.posStart = posStart;
        this.posEnd = posEnd;
    }
}
