package com.torbedor.iReader.core.drm;

/** Hears the server's time for the DRM check, or the error. */
public interface IDRMTimeStampListener {
    void onComplete(String timeStamp);

    void onError(String errorInfo);
}
