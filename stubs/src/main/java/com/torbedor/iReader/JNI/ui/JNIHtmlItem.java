// Stands in for the native layout engine (com.torbedor.iReader.JNI): an HTML page (fee page, ad
// page) the app gives the engine to lay out. The plain-Java engine asks for none.
package com.torbedor.iReader.JNI.ui;

public class JNIHtmlItem {
}
