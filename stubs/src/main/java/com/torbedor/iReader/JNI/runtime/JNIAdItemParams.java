// Stands in for the native layout engine (com.torbedor.iReader.JNI): an ad item that carries a
// parameter from the app.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

public class JNIAdItemParams extends JNIAdItem {
    /** null: the plain-Java engine passes no parameters. */
    public String getParam() {
        return null;
    }
}
