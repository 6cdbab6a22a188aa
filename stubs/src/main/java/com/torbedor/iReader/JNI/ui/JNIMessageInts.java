// Stands in for the native layout engine (com.torbedor.iReader.JNI): the point carried by an engine
// message (a tap).
package com.torbedor.iReader.JNI.ui;

public class JNIMessageInts {
    public int x;
    public int y;

    public JNIMessageInts(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
