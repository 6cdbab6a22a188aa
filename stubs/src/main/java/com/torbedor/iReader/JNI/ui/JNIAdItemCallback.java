// Stands in for the native layout engine (com.torbedor.iReader.JNI): life cycle of the ad items the
// engine places in pages. The plain-Java engine places none.
package com.torbedor.iReader.JNI.ui;

public interface JNIAdItemCallback {
    void onShow(JNIAdItem item);

    void onHide(JNIAdItem item);

    void onDestory(JNIAdItem item);

    void onManageDetailPage();
}
