package com.torbedor.iReader.cloud3.vo;

import java.util.List;

/**
 * The answer of a paged cloud sync: the items from offset on, the total the cloud holds and how
 * many came so far.
 */
public interface CloudSyncCallback<T> {
    void onError(String error);

    void onSuccess(int offset, List<T> result, int totalCount, int loadedCount);
}
