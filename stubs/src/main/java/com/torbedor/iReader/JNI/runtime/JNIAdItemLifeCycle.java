// Stands in for the native layout engine (com.torbedor.iReader.JNI): an ad item that belongs to a
// chapter.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

public class JNIAdItemLifeCycle extends JNIAdItem {
    /** -1: the plain-Java engine ties no ad item to a chapter. */
    public int getChapterIndex() {
        return -1;
    }
}
