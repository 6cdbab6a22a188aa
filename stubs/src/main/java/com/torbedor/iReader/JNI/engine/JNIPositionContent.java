// Stands in for the native layout engine (com.torbedor.iReader.JNI): a piece of text with its
// position, as read aloud by TTS. The plain-Java engine makes no TTS marks.
package com.torbedor.iReader.JNI.engine;

public class JNIPositionContent {
}
