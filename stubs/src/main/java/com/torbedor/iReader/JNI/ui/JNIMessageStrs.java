// Stands in for the native layout engine (com.torbedor.iReader.JNI): the strings carried by an
// engine message.
package com.torbedor.iReader.JNI.ui;

public class JNIMessageStrs {
    public String str1;
    public String str2;
}
