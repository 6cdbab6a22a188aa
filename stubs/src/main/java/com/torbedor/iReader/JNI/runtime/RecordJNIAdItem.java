// Stands in for the native layout engine (com.torbedor.iReader.JNI): an ad item the engine keeps a
// record of; the app only tests for it.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

public class RecordJNIAdItem extends JNIAdItem {
}
