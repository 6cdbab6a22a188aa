// Stands in for the native layout engine (com.torbedor.iReader.JNI): the comic decoder. Comics are
// a DRM format the plain-Java engine does not read.
package com.torbedor.iReader.JNI.runtime;

public class cartcore {
    /** null: no comic header can be decoded. */
    public static String decodeHeader(String path) {
        return null;
    }

    public void closeCart() {
    }
}
