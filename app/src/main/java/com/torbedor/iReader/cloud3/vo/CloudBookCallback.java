package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

/**
 * The answer of a cloud request (bookmarks, notes): an error code, or the items it returned.
 */
public interface CloudBookCallback {
    void onError(int code);

    void onFinish(ArrayList list);
}
