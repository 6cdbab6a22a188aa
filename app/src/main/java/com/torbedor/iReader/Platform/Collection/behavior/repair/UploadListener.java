package com.torbedor.iReader.Platform.Collection.behavior.repair;

/** Told how a queue's upload went; the answer says whether it was handled. */
public interface UploadListener {
    boolean onSuccess();

    boolean onFail();
}
